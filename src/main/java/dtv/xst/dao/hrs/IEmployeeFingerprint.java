package dtv.xst.dao.hrs;

import dtv.data2.access.IDataModel;

import java.io.IOException;

/**
 * A stored fingerprint template of an employee.
 */
public interface IEmployeeFingerprint extends IDataModel {

    /**
     * @return the deserialized template (normally a byte array)
     * @throws IOException if the stored data cannot be read
     * @throws ClassNotFoundException if the stored data names an unknown class
     */
    Object getBiometricData() throws IOException, ClassNotFoundException;

    /**
     * Unlike getBiometricData, this getter declares no checked exception.
     */
    String getEmployeeId();
}
