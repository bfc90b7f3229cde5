package com.selnelor.dlna.dmr.action;

import com.selnelor.dlna.dmr.util.DMRFileInfo;

/**
 * The DMC's seek request, as in {@code <seek mode='1' type='2'>00:01:00</seek>}: the mode, how the
 * target is given, the target, and the item it applies to.
 */
public class SeekAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    /** Whether the target counts from the start of the item or from the current position. */
    public enum SeekMode {
        ABSOLUTE(0), RELATIVE(1);

        private final int value;

        SeekMode(int value) {
            this.value = value;
        }

        /** Null for a value without a mode. */
        public static SeekMode getSeekModeByValue(int value) {
            for (SeekMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return null;
        }
    }

    /** How the target is given: a byte offset or a time "HH:mm:ss". */
    public enum DataType {
        BYTE(1), TIME(2);

        private final int value;

        DataType(int value) {
            this.value = value;
        }

        /** Null for a value without a type. */
        public static DataType getDataTypeByValue(int value) {
            for (DataType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private final SeekMode mode;
    private final DataType type;
    private final String target;
    private final String url;
    private final DMRFileInfo fileInfo;

    public SeekAction(Controller controller, SeekMode mode, DataType type, String target,
            String url, DMRFileInfo fileInfo) {
        super(controller);
        this.mode = mode;
        this.type = type;
        this.target = target;
        this.url = url;
        this.fileInfo = fileInfo;
    }

    public DataType getDataType() {
        return type;
    }

    public String getTarget() {
        return target;
    }
}
