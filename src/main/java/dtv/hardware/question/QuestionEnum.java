/*
 * Named question values that register themselves at construction in a shared static map, keyed by
 * the trimmed, upper-cased name. forName looks a name up under the same normalization and, for an
 * unknown name, logs a debug message with a stack trace and creates a new instance, which
 * registers itself. readResolve routes each deserialized copy through forName, so the registered
 * instance replaces it.
 */
package dtv.hardware.question;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Named question type; instances are registered by name and resolved on deserialization.
 * 
 */
public class QuestionEnum implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger logger_ = LogManager.getLogger(QuestionEnum.class);

    public static final QuestionEnum DEBIT_OR_CREDIT = new QuestionEnum("DEBIT_OR_CREDIT");
    public static final QuestionEnum USER_ID = new QuestionEnum("USER_ID");
    public static final QuestionEnum PASSWORD = new QuestionEnum("PASSWORD");
    public static final QuestionEnum CASHBACK_AMOUNT = new QuestionEnum("CASHBACK_AMOUNT");

    /**
     * Has no initializer and is created lazily in the constructor: the constants above run first,
     * and an initializer here would replace the map they filled.
     */
    private static Map<String, QuestionEnum> values_;

    private final String name_;

    public static QuestionEnum forName(String argName) {
        if (argName == null) {
            return null;
        }

        // " debit_or_credit " normalizes to "DEBIT_OR_CREDIT" and finds the constant; an empty or
        // blank name throws nothing here.
        QuestionEnum found = values_.get(argName.trim().toUpperCase());

        if (found == null) {
            logger_.debug("There is no instance of [" + QuestionEnum.class.getName()
                            + "] named [" + argName
                            + "]; creating now.", new Throwable("STACK TRACE"));

            found = new QuestionEnum(argName);
        }

        return found;
    }

    protected QuestionEnum(String argName) {
        name_ = argName.trim().toUpperCase();

        if (values_ == null) {
            values_ = new HashMap<String, QuestionEnum>();
        }

        // A second instance with an already used name replaces the earlier one in the map.
        values_.put(name_, this);
    }

    public String getName() {
        return name_;
    }

    @Override
    public String toString() {
        return "QuestionEnum_[" + name_ + "]";
    }

    private Object readResolve() {
        return forName(name_);
    }

}
