package ca.syberia.naqs.config;

/**
 * Contains information that is used by Param objects to decide whether this is a real
 * update or simply a 'get-ready'. If this is a get-ready,
 * then the Param does not record the pending change in the Param object,
 * else an actual update has been requested.
 *
 * Callers of putValue identify themselves through 'who', which is checked
 * against the Param's write permission.
 */
public class UpdateMode {
    /**
     * Only TEST counts as a test. Any other mode number, not just FINAL, is treated as final.
     */
    public static final int TEST = 0;
    public static final int FINAL = 1;

    private int mode;
    /**
     * Compared against the Param's write level; higher numbers carry more privilege.
     */
    private int who;

    public UpdateMode(int mode, int who) {
        this.mode = mode;
        this.who = who;
    }

    public int getWho() {
        return who;
    }

    public int getMode() {
        return mode;
    }

    public boolean isTest() {
        if (mode == TEST)
            return (true);
        else
            return (false);
    }

    public boolean isFinal() {
        return !isTest();
    }

} //  end of class UpdateMode
