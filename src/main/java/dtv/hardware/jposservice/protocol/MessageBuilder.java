/*
 * Builds request and response messages from alternating key/value string arguments. A response
 * echoes the request's Subject and Command, carries its Id as RequestId, and adds a Result such as
 * Success, Error, InterruptedException, JPOSException or Exception. On the Throwable error path, a
 * JposException is unwrapped to its original exception's root cause, so interrupted work is
 * reported apart from other failures.
 */
package dtv.hardware.jposservice.protocol;

import com.google.common.base.Throwables;

import dtv.util.ArrayUtils;

import jpos.JposConst;
import jpos.JposException;

public class MessageBuilder {

    public static Message createErrorResponse(Message argRequest, String argErrorMessage) {

        return createResponse(argRequest, "Result", "Error", "Message", argErrorMessage);
    }


    public static Message createErrorResponse(Message argRequest, Throwable argException) {

        // A JposException is replaced by the exception it wraps, which may be null; any other
        // throwable is taken as is.
        Throwable orig = (argException instanceof JposException)?((JposException)argException).getOrigException():argException;
        // Walks the cause chain to its deepest throwable, so an InterruptedException nested under
        // other wrappers is still found.
        orig = (orig != null)?Throwables.getRootCause(orig):orig;
        if (orig instanceof InterruptedException) {
            if (argException instanceof JposException) {
                JposException ex = (JposException)argException;
                return createResponse(argRequest, "Result", "InterruptedException",
                    "ErrorCode", String.valueOf(ex.getErrorCode()),
                    "ErrorCodeExtended", String.valueOf(ex.getErrorCodeExtended()),
                    "ExceptionClass", ex.getClass().getName(),
                    "Message", ex.getLocalizedMessage());
            }
            // The exception is not a JposException, so there are no device codes. ErrorCode gets
            // the generic JPOS_E_FAILURE and ErrorCodeExtended is left out, which
            // Message.getErrorCodeExtended then reads as 0.
            return createResponse(argRequest, "Result", "InterruptedException",
                "ErrorCode", String.valueOf(JposConst.JPOS_E_FAILURE),
                "ExceptionClass", argException.getClass().getName(),
                "Message", argException.getLocalizedMessage());
        }
        else if (argException instanceof JposException) {
            JposException ex = (JposException)argException;
            return createResponse(argRequest, "Result", "JPOSException",
                "ErrorCode", String.valueOf(ex.getErrorCode()),
                "ErrorCodeExtended", String.valueOf(ex.getErrorCodeExtended()),
                "ExceptionClass", ex.getClass().getName(),
                "Message", ex.getLocalizedMessage());
        }
        return createResponse(argRequest, "Result", "Exception",
            "ExceptionClass", argException.getClass().getName(),
            "Message", argException.getLocalizedMessage());
    }


    public static Message createMessage(String argSubject, String argCommand, String... argContent) {

        Message message = new Message();
        message.setSubject(argSubject);
        message.setCommand(argCommand);

        // Odd-length content drops its last element: five strings give 5/2 = 2 pairs. Pairs are
        // set after Subject and Command, so a pair keyed "Subject" or "Command" replaces them.
        for (int i = 0; i < argContent.length/2; i++) {
            message.set(argContent[2*i], argContent[2*i+1]);
        }
        return message;
    }


    public static Message createResponse(Message argRequest, String... argContent) {

        // The RequestId pair goes first, so a later "RequestId" pair in argContent overwrites it.
        String[] content = ArrayUtils.combine(new String[]{ "RequestId", argRequest.getId() }, argContent);
        return createMessage(argRequest.getSubject(), argRequest.getCommand(), content);
    }


    public static Message createSuccessDataResponse(Message argRequest, boolean argValue) {

        return createSuccessDataResponse(argRequest, Boolean.toString(argValue));
    }


    public static Message createSuccessDataResponse(Message argRequest, int argValue) {

        return createSuccessDataResponse(argRequest, Integer.toString(argValue));
    }


    public static Message createSuccessDataResponse(Message argRequest, long argValue) {

        return createSuccessDataResponse(argRequest, Long.toString(argValue));
    }


    public static Message createSuccessDataResponse(Message argRequest, String argValue) {

        // String.valueOf on a null String gives the text "null", so Data is never absent here.
        return createResponse(argRequest, "Result", "Success", "Data", String.valueOf(argValue));
    }


    public static Message createSuccessResponse(Message argRequest) {

        return createResponse(argRequest, "Result", "Success");
    }
}
