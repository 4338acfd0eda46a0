/*
 * Checked exception that a file store or update task throws to have the whole file loading process
 * start again; its constructors only pass the message and cause to Exception.
 */
package dtv.hardware.vf.storefile;

public class RestartStoreFilesException extends Exception {

    private static final long serialVersionUID = 1L;


    public RestartStoreFilesException() {
        super();
    }


    public RestartStoreFilesException(String argMessage) {
        super(argMessage);
    }


    public RestartStoreFilesException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }


    public RestartStoreFilesException(Throwable argCause) {
        super(argCause);
    }

}
