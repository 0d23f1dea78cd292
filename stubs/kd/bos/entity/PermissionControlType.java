/* Stand-in for the platform's PermissionControlType: how an entity's data rights are checked. */
package kd.bos.entity;

public class PermissionControlType {

	private final boolean controlFunction;
	private final String dimension;
	private final String dataDimensionField;
	private final String dataAssistDimensionField;

	public PermissionControlType(boolean controlFunction, String dimension, String dataDimensionField,
			String dataAssistDimensionField) {
		this.controlFunction = controlFunction;
		this.dimension = dimension;
		this.dataDimensionField = dataDimensionField;
		this.dataAssistDimensionField = dataAssistDimensionField;
	}

	public boolean isControlFunction() {
		return controlFunction;
	}

	public String getDimension() {
		return dimension;
	}

	public String getDataDimensionField() {
		return dataDimensionField;
	}

	public String getDataAssistDimensionField() {
		return dataAssistDimensionField;
	}
}
