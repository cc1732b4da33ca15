/*
 * Defines integer codes for vehicle bus protocols and for a simulator, plus helpers that test for
 * the CAN family and turn a code into display text. Codes 1 to 4 are CAN, 5 to 7 K-Line, 8 the
 * simulator and 9 to 10 J1850.
 */
package app.car;

public abstract class Protocol {

    /* CAN Protocols */
    public static final int CAN11500 = 1;
    public static final int CAN11250 = 2;
    public static final int CAN29500 = 3;
    public static final int CAN29250 = 4;

    /* K-Line Protocols */
    public static final int KWP2000slow = 5;
    public static final int KWP2000fast = 6;
    public static final int ISO9141 = 7;

    /**
     * True only for codes 1 to 4; CarObject.isFuelDataValid uses this test.
     */
    public static boolean isCan(int state) {
        return (state == CAN11500 || state == CAN11250 || state == CAN29500 || state == CAN29250);
    }

    /* Simulator ID */
    public static final int SIMULATION = 8;

    /* J1850 Protocols */
    public static final int J1850PWM = 9;
    public static final int J1850VPW = 10;

    //return the protocol name in String format
    public static final String protocolName(int protocol) {
        // Codes outside 1 to 10, such as 0, keep this "-" default.
        String value = "-";
        switch (protocol) {
            case CAN11500:
                value = "CAN11500";
                break;
            case CAN11250:
                value = "CAN11250";
                break;
            case CAN29500:
                value = "CAN29500";
                break;
            case CAN29250:
                value = "CAN29250";
                break;
            case J1850PWM:
                value = "J1850 PWM";
                break;
            case J1850VPW:
                value = "J1850 VPW";
                break;
            case KWP2000fast:
                value = "KWP2000 fast";
                break;
            case KWP2000slow:
                value = "KWP2000 slow";
                break;
            case ISO9141:
                value = "ISO 9141";
                break;
            case SIMULATION:
                value = "SIMULATOR";
                break;
        }
        return value;
    }
}
