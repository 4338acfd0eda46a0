/*
 * Message factory variant that overrides several of its parent's builders and its response parser.
 * Parameter writes go out as LocalConfigWrite "60." messages whichever setParameter overload is
 * called, and replies beginning "60." are parsed as SetParameterMessage. Every other non-null
 * reply goes to the parent's translateResponse. Offline requests wait for no reply, updateDisplay
 * sends whatever reset() builds, and displayForm builds a DisplayFormMessage.
 */
package dtv.hardware.ingenico.rba.message;

import java.util.Map;

public class I6XX0MessageFactory extends Entouch1000MessageFactory {

  @Override
  public Message offline() {
    return new I6XX0OfflineMessage();
  }

  @Override
  public Message setParameter(int argApplicationNbr, int group, int index,
      ConfigClass argPublic, String argData) {

    // The application number and ConfigClass are dropped, so only group, index and data reach the
    // payload.
    return setParameter(group, index, argData);
  }

  @Override
  public Message setParameter(int group, int index, String data) {
    return new LocalConfigWrite(group, index, data);
  }

  @Override
  public Message translateResponse(byte[] argBytes) {
    if (argBytes != null) {
      // The length check makes sure indices 0 to 2 exist before the "60." prefix is tested; e.g.
      // "60.1" becomes a SetParameterMessage, while "61.1" falls through to the parent.
      if ((argBytes.length > 2) && (argBytes[2] == '.')) {
        switch (argBytes[0]) {
        case '6':
          switch (argBytes[1]) {
          case '0':
            return new SetParameterMessage(argBytes);
          }
        }
      }
      return super.translateResponse(argBytes);
    }
    // Null input gives null without calling the parent.
    return null;
  }

  @Override
  public Message updateDisplay() {
    return reset();
  }

  @Override
  public Message displayForm(String argFormName, Map<Integer, String> argFields) {
    return new DisplayFormMessage(argFormName, argFields);
  }

/**
 * Offline message for which no response is expected.
 */
  private static class I6XX0OfflineMessage extends OfflineMessage {

    @Override
    public boolean isResponseExpected() {
      return false;
    }
  }
}
