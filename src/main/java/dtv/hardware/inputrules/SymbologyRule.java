package dtv.hardware.inputrules;

import dtv.barcode.BarcodeType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;
import dtv.util.config.StringConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks if the barcode symbology is one of the configured symbologies<br>
 * ###enddesc###<br>
 * 
 * <br>
 * <SamplePropBlock><b>Examples:</b><br>
 * 
 * <pre>
 * {@code * <InputRules>
 *   <InputRule>
 *       <RuleType Value="SymbologyRule"/>
 *       <Param Name="symbology" Value="EAN 8"/>
 *       <Param Name="symbology" Value="EAN 13"/>
 *   </InputRule>
 * </InputRules>
 *  }
 * </pre>
 * 
 * </SamplePropBlock>
 */

public class SymbologyRule extends AbstractInputRule {

    /**
     * Each "symbology" param adds one entry, so several params build an allowed set; with none,
     * the rule never matches.
     */
    private List<BarcodeType> symbology_ = new ArrayList<BarcodeType>();

    /**
     * Default constructor
     */
    public SymbologyRule() {
        // default
    }

    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        // Only string configs are taken as symbology names; anything else under this key falls
        // through to the superclass.
        if ("symbology".equalsIgnoreCase(argKey) && (argValue instanceof StringConfig)) {
            symbology_.add(BarcodeType.forName(argValue.toString()));
        }
        else {
            super.setParam(argKey, argValue);
        }
    }

    @Override
    protected boolean checkRuleImpl(IInput argData) {
        // Non-barcode input always fails this rule, whatever symbologies are configured.
        if (argData instanceof Barcode && symbology_.contains(((Barcode)argData).getType())) {
            return true;
        }

        return false;
    }

}
