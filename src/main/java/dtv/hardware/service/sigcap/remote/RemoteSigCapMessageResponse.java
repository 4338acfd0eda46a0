package dtv.hardware.service.sigcap.remote;

import java.awt.Point;
import java.util.List;

/**
 * Represents a response message sent from a sigcap server to a sigcap client.
 */
public class RemoteSigCapMessageResponse extends RemoteSigCapMessage {

    /**
     * Points from the signature, if applicable.
     */
    private List<Point> points_;

    /**
     * Returns points from the signature, if applicable.
     * @return points from the signature, if applicable
     */
    public List<Point> getPoints() {
        return this.points_;
    }

    /**
     * Sets points from the signature, if applicable.
     * @param  argPoints points from the signature, if applicable
     */
    public void setPoints(List<Point> argPoints) {
        // Stored by reference, so later changes to the caller's list show through getPoints.
        this.points_ = argPoints;
    }

}
