/*
 * Reads the background custom parameter KEY_BOTP_IGNORECHECK_APPID and, when it resolves to true,
 * marks a bill page, a list page or an operation option with PERM_IGNORE_CHECKAPP. Each add method
 * calls ignoreCheckAppId afresh, so a parameter change takes effect on the next call, since no
 * state is kept in between. A null target is left untouched.
 */
package kd.bos.util.botp;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.param.CustomParam;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.impl.ParameterReaderServiceImpl;

/**
 * 容错KEY参数工具类
 * 加入KEY：添加或修改单据页面容错校验，忽略业务应用
 * PERM_IGNORE_CHECKAPP
 */
public class AddIgnoreCheckAppKeyUtil {
    private static final Log log = LogFactory.getLog(AddIgnoreCheckAppKeyUtil.class);
    /**
     * 后台参数 赋值 新增或修改单据页面，忽略业务应用
     */
    private static String KEY_BOTP_IGNORECHECK_APPID = "KEY_BOTP_IGNORECHECK_APPID";


    /**
     * 适用于单据页面
     */
    public static void addBillShowParameter(BillShowParameter showParameter){
        //后台动态配置
        boolean appFlag = ignoreCheckAppId();
        // The flag goes in as a Boolean true here, while addOperateOption stores it as the string
        // "true" through setVariableValue.
        if(appFlag && showParameter != null){
            //忽略容错业务应用
            showParameter.setCustomParam("PERM_IGNORE_CHECKAPP",true);
        }
    }

    public static void addListShowParameter(ListShowParameter showParameter){
        //后台动态配置
        boolean appFlag = ignoreCheckAppId();
        if(appFlag && showParameter != null){
            //忽略容错业务应用
            showParameter.setCustomParam("PERM_IGNORE_CHECKAPP",true);
        }
    }


    /**
     * 适用于操作选项
     */
    public static void addOperateOption(OperateOption option){
        //后台动态配置
        boolean appFlag = ignoreCheckAppId();
        if(appFlag && option != null){
            //忽略容错业务应用
            option.setVariableValue("PERM_IGNORE_CHECKAPP","true");
        }
    }
    /**
     * true:忽略容错（业务应用）
     * @return boolean
     */
    public static boolean ignoreCheckAppId(){

        //默认
        boolean ignoreCheckAppId = true;
        // The default stays true, so a missing key, a null map or any exception from the lookup
        // all leave the ignore flag on. Only a stored value other than a case-insensitive "true",
        // for example "false" or "no", turns it off.
        try {
            ParameterReaderServiceImpl service = new ParameterReaderServiceImpl();
            Set<String> set = new HashSet<>(1);
            set.add(KEY_BOTP_IGNORECHECK_APPID);
            CustomParam customParam = new CustomParam(set);
            Map<String, String> map = service.loadCustomParameterFromCache(customParam);
            if(map!=null && null!=map.get(KEY_BOTP_IGNORECHECK_APPID)){
                ignoreCheckAppId = Boolean.parseBoolean(map.get(KEY_BOTP_IGNORECHECK_APPID));
            }
        }catch (Exception e){
            log.error(e);
        }
        return ignoreCheckAppId;
    }

}
