/*
 * Receives the start, the per-file byte progress and any errors of a file transfer.
 */
package dtv.hardware.vf.storefile;

public interface IProgressListener {

    void error();

    void progressUpdate(String argFile, long argSent, long argTotal);

    void started();


}
