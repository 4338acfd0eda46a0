package dtv.hardware.ingenico.rba;

import dtv.util.IValueContainer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Supplies the fixed parameter set written to the device; every call builds a new list, so callers
 * may modify what they get back.
 */
public class I6XX0ParameterFactory implements IParameterFactory {
  public I6XX0ParameterFactory() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<DeviceParameter> getParameters() {
    // LinkedList keeps insertion order, so parameters come back in the order they are added below.
    List<DeviceParameter> rv = new LinkedList<DeviceParameter>();

    // F9R5 - This sets the card slide timeout to 10 seconds.
    rv.add(new DeviceParameter(9, 5, "10"));

    // F5R2 - This turns on ISO2 logging.
    rv.add(new DeviceParameter(5, 2, "1"));
    // F5R5 - This turns off SCHEME logging.
    rv.add(new DeviceParameter(5, 5, "0"));
    // F5R4 - Turn on TERMINAL logging.
    rv.add(new DeviceParameter(5, 4, "1"));
    // F5R3 - Turn off ISO1
    rv.add(new DeviceParameter(5, 3, "0"));

    // Do not detect removal!
    rv.add(new DeviceParameter(2, 1, "0"));

    // Disable char by char timeout
    rv.add(new DeviceParameter(2, 2, "0"));

    // Set the code entry timeouts.
    rv.add(new DeviceParameter(2, 4, "1000"));
    // Each code entry timeout here is double the one before it: 1000, 2000, 4000.
    rv.add(new DeviceParameter(2, 5, "2000"));
    rv.add(new DeviceParameter(2, 6, "4000"));

    // Set command acknowledge to off.
    rv.add(new DeviceParameter(2, 7, "0"));

    // Set default prompts
    rv.add(new DeviceParameter(31, 22, "Thank you."));
    // The same prompt text goes into two different files, so changing one wording means changing
    // both entries.
    rv.add(new DeviceParameter(130, 38, "Thank you."));

    // Credit
    rv.add(new DeviceParameter(11, 1, "1 0 2 0  13     0 1 1 1 0      0 130 0 B 0 D"));
    // Debit
    rv.add(new DeviceParameter(11, 2, "1 0 4 1   0     0 1 1 1 1      0 131 0 1 0 D"));
    // EBT cash
    rv.add(new DeviceParameter(11, 3, "1 0 4 0  13 10000 1 1 1 0      0 132 0 1 0 D"));
    // EBT foodstamps
    rv.add(new DeviceParameter(11, 4, "1 0 4 0  13     0 1 1 1 0      0 133 0 1 0 D"));
    // Cashback
    rv.add(new DeviceParameter(11, 5, "1 0 4 1   0     0 1 1 1 0      0 134 0 1 0 D"));
    // .40C
    rv.add(new DeviceParameter(11, 6, "1 1 4 0   0     0 1 1 1 0      0 135 0 1 0 D"));

    // SEt information
    rv.add(new DeviceParameter(99, 2, "7"));
    // Set button text
    rv.add(new DeviceParameter(130, 54, "Debit"));
    // Records 54 to 59 of file 130 hold button captions; these differ from the order of the tender
    // records in file 11, where credit is record 1 and debit record 2.
    rv.add(new DeviceParameter(130, 55, "Credit"));
    rv.add(new DeviceParameter(130, 56, "EBT Cash"));
    rv.add(new DeviceParameter(130, 57, "EBT Foodstamps"));
    rv.add(new DeviceParameter(130, 58, "Store Charge"));
    rv.add(new DeviceParameter(130, 59, "Thank you for your loyalty"));

    // Enmable autoforward
    rv.add(new DeviceParameter(9, 2, "1"));
    // Enable character timeouts for communication
    rv.add(new DeviceParameter(9, 8, "1"));
    // Set character timeout to 6 seconds
    rv.add(new DeviceParameter(9, 7, "6"));
    // Set rsponse timeout
    rv.add(new DeviceParameter(9, 12, "1000"));

    // Disable the EAS
    rv.add(new DeviceParameter(7, 9, "0"));
    // Military Tuition setting
    rv.add(new DeviceParameter(7, 10, "1"));
    // Disable GNEC
    rv.add(new DeviceParameter(7, 7, "0"));
    // Disable FSA_HEALTHCARE
    rv.add(new DeviceParameter(7, 8, "0"));

    // The list is never empty; it has a fixed count of entries with no duplicate file and record
    // pair.
    return rv;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setConfig(IValueContainer rArgConfig) {

  }

}
