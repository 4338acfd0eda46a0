package dtv.hardware.ingenico.rba;

import dtv.util.IValueContainer;

import java.util.Collection;

/**
 * Source of the file and record values written to a device after a connection is made, with
 * optional configuration.
 */
public interface IParameterFactory {

    /**
     * Gets parameters to be written when a connection is established.
     *
     * @return the parameters
     */
    Collection<DeviceParameter> getParameters();

    /**
     * Sets the configuration object.
     *
     * @param rArgConfig
     */
    void setConfig(IValueContainer rArgConfig);

    /**
     * Immutable triple of file number, record number and text value. Nothing here checks for null
     * data or negative numbers.
     */
    static class DeviceParameter {
        private final int fileNbr_;
        private final int recordNbr_;
        private final String data_;

        /**
         * Creates a parameter.
         *
         * @param rArgFileNbr
         * @param rArgRecordNbr
         * @param rArgData
         */
        public DeviceParameter(int rArgFileNbr, int rArgRecordNbr, String rArgData) {
            fileNbr_ = rArgFileNbr;
            recordNbr_ = rArgRecordNbr;
            data_ = rArgData;
        }

        /**
         * Gets the data.
         *
         * @return String
         */
        public String getData() {
            return data_;
        }

        /**
         * Gets the file number.
         *
         * @return int
         */
        public int getFileNumber() {
            return fileNbr_;
        }

        /**
         * Gets the record number.
         *
         * @return int
         */
        public int getRecordNumber() {
            return recordNbr_;
        }
    }

}
