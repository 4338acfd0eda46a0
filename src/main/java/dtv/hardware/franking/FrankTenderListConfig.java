/*
 * Collects tender franking configs and, once initialize has run, maps each built builder by its
 * document type so getBuilder can find it. Until initialize is called, getBuilder finds nothing.
 */
package dtv.hardware.franking;

import dtv.docbuilding.DocSectionMap;
import dtv.hardware.rcptbuilding.config.ITenderDocBuilder;
import dtv.util.CompositeObject;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A list of tenders for which receipts can be created.
 */
public class FrankTenderListConfig
    extends AbstractParentConfig {

  private static final long serialVersionUID = 1L;

  private static final Logger logger_ =
    LogManager.getLogger(FrankTenderListConfig.class);

  public static final String MAIN_TAG = "FrankTenders";

  private final List<FrankTenderConfig> layoutConfigs_ =
    new ArrayList<>();

  private final Map<CompositeObject, ITenderDocBuilder> layouts_ =
      new HashMap<>();

  /**
   * Returns null when no builder is stored for the key.
   */
  public ITenderDocBuilder getBuilder(CompositeObject docBuilderKey) {
    logger_.debug("getting layout for [" + docBuilderKey + "]");
    return layouts_.get(docBuilderKey);
  }

  /**
   * A null builder, from a failed build, is skipped and leaves any earlier entry in place. A
   * builder with no printer target removes the entry for its key. Otherwise, a later config with
   * the same document type replaces the builder of an earlier one.
   */
  public void initialize(DocSectionMap argSections) {
    for (FrankTenderConfig config : layoutConfigs_) {
      ITenderDocBuilder builder = config.makeBuilder(argSections);
      if (builder != null) {
        if (builder.getPrinterTargetInfo() == null) {
          layouts_.remove(builder.getDocType());
        } else {
          layouts_.put(builder.getDocType(), builder);
        }
      }
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setConfigObject(String argKey, IConfigObject argValue) {
    if (argValue instanceof FrankTenderConfig) {
      layoutConfigs_.add((FrankTenderConfig) argValue);
    } else {
      warnUnsupported(argKey, argValue);
    }
  }

}
