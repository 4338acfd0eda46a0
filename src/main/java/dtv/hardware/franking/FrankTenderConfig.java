/*
 * Holds the franking settings for one tender, filled key by key through setConfigObject. Keys are
 * matched case-insensitively, and several keys have two accepted names. makeBuilder turns these
 * settings into a TenderDocBuilder whose document type is the composite of tender type, action and
 * post-void flag. When the config is enabled, makeBuilder also gives the builder a printer target
 * and one section for each configured section reference.
 */
package dtv.hardware.franking;

import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.DocSectionRef;
import dtv.docbuilding.config.DocBuilderSectionRefConfig;
import dtv.hardware.rcptbuilding.config.ITenderDocBuilder;
import dtv.hardware.rcptbuilding.config.TenderDocBuilder;
import dtv.i18n.config.IFormattableConfig;
import dtv.util.CompositeObject;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tender franking configuration.
 */
public class FrankTenderConfig
  extends AbstractParentConfig {

  public static final String                  POST_VOID_TEXT    = "POSTVOID";
  
  private static final long                   serialVersionUID = 1L;

  private static final Logger                 logger            =
      LogManager.getLogger(FrankTenderConfig.class);

  private final List<DocBuilderSectionRefConfig> sectionRefs_     =
      new ArrayList<>();

  /**
   * Default action when none is configured. Configured actions are upper-cased, so "issued" is
   * stored as "ISSUED".
   */
  private String                              action_           =
      "REDEEMED";

  private String                              type_             = "";

  /**
   * Default primary printer name, used unless a "printer" key is configured. The backup printer
   * stays null unless "printer_backup" is set.
   */
  private String                              printer_          =
      "VALIDATION";

  private String                              printerBackup_    = null;

  private IFormattableConfig                  description_;

  private boolean enabled                                       = true;
  
  private boolean postVoid_                                     = false;

  /**
   * The builder and its composite key are created before the enabled check. A disabled config
   * therefore still returns a builder for its key, but this method sets no printer target or
   * sections on it.
   */
  public ITenderDocBuilder makeBuilder(DocSectionMap argSections) {
    ITenderDocBuilder builder = new TenderDocBuilder(description_,
        CompositeObject.make(type_, action_, postVoid_));
    if (!enabled) {
      return builder;
    }
    try {
      builder.setPrinterTargetInfo(
          new DefaultPrinterTargetInfo(printer_, printerBackup_));
      for (DocBuilderSectionRefConfig sectionRefCfg : sectionRefs_) {
        DocSectionRef sectionRef = sectionRefCfg.makeSectionRef(argSections);
        builder.addSection(sectionRef);
      }
      return builder;
    } catch (Exception ex) {
      logger.warn("CAUGHT EXCEPTION", ex);
    }
    return null;
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setConfigObject(String argKey, IConfigObject argValue) {
    // The instanceof test makes any section-ref config count as a section under any key. Sections
    // are added in configuration order.
    if ("section".equalsIgnoreCase(argKey)
        || "sectionRef".equalsIgnoreCase(argKey)
        || (argValue instanceof DocBuilderSectionRefConfig)) {
      sectionRefs_.add((DocBuilderSectionRefConfig) argValue);
    } else if ("tender_type".equalsIgnoreCase(argKey)
        || "type".equalsIgnoreCase(argKey)) {
      type_ = argValue.toString();
    } else if ("issued_or_redeemed".equalsIgnoreCase(argKey)
        || "action".equalsIgnoreCase(argKey)) {
      action_ = argValue.toString().toUpperCase();
    } else if ("post_void".equalsIgnoreCase(argKey)) {
      postVoid_ = ConfigUtils.toBoolean(argValue);
    } else if ("printer".equalsIgnoreCase(argKey)) {
      printer_ = argValue.toString();
    } else if ("printer_backup".equalsIgnoreCase(argKey)) {
      printerBackup_ = argValue.toString();
    } else if ("enabled".equalsIgnoreCase(argKey)) {
      this.enabled = ConfigUtils.toBoolean(argValue);
    } else if (argValue instanceof IFormattableConfig) {
      description_ = (IFormattableConfig) argValue;
    } else {
      warnUnsupported(argKey, argValue);
    }
  }
  
}
