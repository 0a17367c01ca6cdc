/*
 * Holds the fixed settings of one sensor type: its sensitivity with units and reference frequency,
 * its calibration units, coil resistance and coil constant, and its calibration, relay,
 * mass-centering and calibration-source codes. Every value is set once by the constructor and only
 * read back through getters, so an instance does not change after it is built. SensorTable files
 * each instance under its type name.
 */
package ca.syberia.naqs.stndb;

//------------------------------class SensorConfig ----------------------------
public class SensorConfig {
	/**
	 * SensorTable upper-cases this name to form its lookup key, so it must not be null when the
	 * sensor is added there.
	 */
	private String typeName;
	private String model;
	private String sensitivityUnits;
	private double sensitivity;
	private double sensitivityFreq;
	private String calibrationUnits;
	private double calCoilResistance;
	private double calCoilConstant;
	/**
	 * The enable, relay and source codes are kept as plain ints; nothing here checks their range.
	 */
	private int calEnable;
	private int calRelay;
	private int massCenterEnable;
	private double massCenterDuration;
	private int calibrationSource;


	/**
	 * Takes its values in the same order as the fields and checks none of them.
	 */
	public SensorConfig( String theTypeName, String theModel,
			String theSensitivityUnits, double theSensitivity, double theSensitivityFreq,
			String theCalibrationUnits, double theCalCoilResistance, double theCalCoilConstant,
			int theCalEnable, int theCalRelay, int theMassCenterEnable, double theMassCenterDuration,
			int theCalSource ) {

		typeName = theTypeName;
		model = theModel;
		sensitivityUnits = theSensitivityUnits;
		sensitivity = theSensitivity;
		sensitivityFreq = theSensitivityFreq;
		calibrationUnits = theCalibrationUnits;
		calCoilResistance = theCalCoilResistance;
		calCoilConstant = theCalCoilConstant;
		calEnable = theCalEnable;
		calRelay = theCalRelay;
		massCenterEnable = theMassCenterEnable;
		massCenterDuration = theMassCenterDuration;
		calibrationSource = theCalSource;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getModel() {
		return model;
	}

	public String getSensitivityUnits() {
		return sensitivityUnits;
	}

	public double getSensitivity() {
		return sensitivity;
	}

	public double getSensitivityFreq() {
		return sensitivityFreq;
	}

	public String getCalibrationUnits() {
		return calibrationUnits;
	}

	public double getCalCoilResistance() {
		return calCoilResistance;
	}

	public double getCalCoilConstant() {
		return calCoilConstant;
	}

	public int getCalEnable() {
		return calEnable;
	}

	public int getCalRelay() {
		return calRelay;
	}

	public int getMassCenterEnable() {
		return massCenterEnable;
	}

	public double getMassCenterDuration() {
		return massCenterDuration;
	}

	public int getCalibrationSource() {
		return calibrationSource;
	}
}
