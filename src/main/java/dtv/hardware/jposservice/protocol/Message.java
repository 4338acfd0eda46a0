/*
 * Holds a flat string-to-string map that travels as a JSON object, converted to and from JSON with
 * Jackson. Named getters and setters expose fixed keys such as Command, Subject, Id and Data, and
 * all of them go through getString or set on the one backing map. A key written by one setter is
 * read by whichever getter names the same key. Equality and hash code rest only on the map
 * contents.
 */
package dtv.hardware.jposservice.protocol;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Message {

    /**
     * Insertion-ordered when built by the public constructors, so asJson writes keys in the order
     * they were first set.
     */
    private final Map<String, String> _map;

    public static Message fromJson(String argJson)
        throws IOException {

        ObjectMapper mapper = new ObjectMapper();
        // The parsed map becomes the backing map directly through the private constructor, with no
        // copy.
        @SuppressWarnings("unchecked") Map<String, String> map = mapper.readValue(argJson, Map.class);
        return new Message(map);
    }


    public Message() {

        _map = new LinkedHashMap<>();
    }


    /**
     * Entries are copied into a fresh map, so a later set on either message does not affect the
     * other.
     */
    public Message(Message argContent) {

        this();

        _map.putAll(argContent._map);
    }


    private Message(Map<String, String> argContent) {

        _map = argContent;
    }


    public String asJson()
        throws IOException {

        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(_map);
    }


    @Override
    public boolean equals(Object argObj) {

        if (argObj == this) {
            return true;
        }

        if (!(argObj instanceof Message)) {
            return false;
        }
        Message other = (Message) argObj;

        // Map equality ignores entry order, so two messages holding the same pairs set in
        // different orders are equal.
        return _map.equals(other._map);
    }


    public String getCommand() {

        return getString("Command");
    }


    public String getData() {

        return getString("Data");
    }


    /**
     * Reads the same "Data" key as getData, and setData1 writes that key too.
     */
    public String getData1() {

        return getString("Data");
    }


    public String getData2() {

        return getString("Data2");
    }


    public String getData3() {

        return getString("Data3");
    }


    public String getData4() {

        return getString("Data4");
    }


    public String getData5() {

        return getString("Data5");
    }


    public int getErrorCode() {

        // A missing key gives 0, but a present non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(_map.getOrDefault("ErrorCode", "0"));
    }


    public int getErrorCodeExtended() {

        return Integer.parseInt(_map.getOrDefault("ErrorCodeExtended", "0"));
    }


    public String getId() {

        return getString("Id");
    }


    public String getMessage() {

        return getString("Message");
    }


    public String getRequestId() {

        return getString("RequestId");
    }


    public String getResult() {

        return getString("Result");
    }


    public String getString(String argKey) {

        // Returns null when the key is absent or was set to null.
        return _map.get(argKey);
    }


    public String getSubject() {

        return getString("Subject");
    }


    @Override
    public int hashCode() {

        return Objects.hash(_map);
    }


    public void set(String argKey, String argValue) {

        _map.put(argKey, argValue);
    }


    public void setCommand(String argValue) {

        set("Command", argValue);
    }


    public void setData(String argValue) {

        set("Data", argValue);
    }


    public void setData1(String argValue) {

        set("Data", argValue);
    }


    public void setData2(String argValue) {

        set("Data2", argValue);
    }


    public void setData3(String argValue) {

        set("Data3", argValue);
    }


    public void setData4(String argValue) {

        set("Data4", argValue);
    }


    public void setId(String argValue) {

        set("Id", argValue);
    }


    public void setSubject(String argValue) {

        set("Subject", argValue);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Message[");
        try {
            // If serialization fails, the text is just "Message[]".
            sb.append(asJson());
        } catch (IOException ignore) {
            // do nothing
        }
        sb.append("]");

        return sb.toString();
    }
}
