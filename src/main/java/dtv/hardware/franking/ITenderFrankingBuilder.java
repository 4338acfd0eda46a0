/*
 * Builds a tender franking document from a source object and a three-part key.
 */
package dtv.hardware.franking;

import dtv.util.CompositeObject;

public interface ITenderFrankingBuilder {

  ITenderFranking buildTenderFranking(Object argSource,
      CompositeObject.ThreePiece<String, String, Boolean> argKey);

}
