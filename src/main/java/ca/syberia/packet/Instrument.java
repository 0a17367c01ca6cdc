package ca.syberia.packet;

/**
 * Instrument ids: the serial number in bits 0-10 and the model code in
 * bits 11-15.
 */
public class Instrument
{
    /** Model names by model code; "" where no model has the code. */
    private static final String[] MODEL_NAMES = {
        "", "HRD", "Orion", "RM3", "Lynx", "Libra", "TimeServer", "Europa",
        "Cygnus", "Trident", "Janus", "Carina"};

    private static final int SERIAL_BITS = 11;
    private static final int SERIAL_MASK = (1 << SERIAL_BITS) - 1;

    private Instrument() {}

    public static int getIDOf(int model, int serialNumber)
    {
        return ((model << SERIAL_BITS) | (serialNumber & SERIAL_MASK)) & 0xffff;
    }

    private static int getModelOfID(int instrumentID)
    {
        return (instrumentID & 0xffff) >> SERIAL_BITS;
    }

    private static int getSerialOf(int instrumentID)
    {
        return instrumentID & SERIAL_MASK;
    }

    /**
     * @return the model code of the model name, or -1 if none has that name.
     */
    public static int getModelOf(String modelName)
    {
        for (int model = 1; model < MODEL_NAMES.length; model++) {
            if (MODEL_NAMES[model].equalsIgnoreCase(modelName)) {
                return model;
            }
        }
        return -1;
    }

    public static String getModelNameOf(int model)
    {
        if (model > 0 && model < MODEL_NAMES.length) {
            return MODEL_NAMES[model];
        }
        return "Model" + model;
    }

    /**
     * @return the printable name of an instrument, such as "Trident-1234".
     */
    public static String getNameOf(int instrumentID)
    {
        return getModelNameOf(getModelOfID(instrumentID)) + "-" + getSerialOf(instrumentID);
    }
}
