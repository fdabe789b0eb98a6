/*
 * Evaluates data-rule expression trees against a map of named values and returns Booleans,
 * BigDecimals, dates, timestamps, strings or arrays. The String overload parses and optimizes the
 * rule, then hands the tree to the node overload, which dispatches on the node class to private
 * evaluators that recurse back into it. The values map is shared state: it supplies column values
 * and, for nodes flagged as cached, also stores their results under the display name, so the
 * caller's map is written to. Precomputed functions and tests receive the engine itself and can
 * read fields registered through mapPrecomputedExpressionToField. Many invalid arithmetic cases
 * yield null; type errors elsewhere throw IllegalArgumentException.
 */
package com.ibm.infosphere.dataquality.ruleengine;

import com.ibm.infosphere.classification.dataclasses.definition.LogicalDataType;
import com.ibm.infosphere.dataquality.ruleengine.functionslibrary.FunctionsLibrary;
import com.ibm.infosphere.dataquality.ruleengine.model.ArithmeticOperation;
import com.ibm.infosphere.dataquality.ruleengine.model.BooleanOperator;
import com.ibm.infosphere.dataquality.ruleengine.model.Column;
import com.ibm.infosphere.dataquality.ruleengine.model.Constant;
import com.ibm.infosphere.dataquality.ruleengine.model.DataRuleExpression;
import com.ibm.infosphere.dataquality.ruleengine.model.Function;
import com.ibm.infosphere.dataquality.ruleengine.model.IfThenExpression;
import com.ibm.infosphere.dataquality.ruleengine.model.List;
import com.ibm.infosphere.dataquality.ruleengine.model.Test;
import com.ibm.infosphere.dataquality.ruleengine.parser.DataRuleParser;
import com.ibm.infosphere.dataquality.ruleengine.parser.DataRuleParserException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances hold the function library and the precomputed-field registry, so registrations made on
 * one engine are seen only by evaluations run through that same engine.
 */
public class DataQualityRuleEngine implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Resolves Function and Test nodes to their implementations at each evaluation, and is also
     * handed to every parser this engine creates.
     */
    private FunctionsLibrary functionsLibrary;

    /**
     * Keyed by expression in a HashMap, so lookups rely on the expression's equals and hashCode;
     * written by mapPrecomputedExpressionToField and read by getPrecomputedValueForExpression.
     */
    private Map<DataRuleExpression, String> precomputedExpressionsToFieldMap = new HashMap<DataRuleExpression, String>();

    public DataQualityRuleEngine() {
        // Uses whatever FunctionsLibrary.getDefault returns.
        this(FunctionsLibrary.getDefault());
    }

    public DataQualityRuleEngine(FunctionsLibrary functionsLibrary) {
        this.functionsLibrary = functionsLibrary;
    }

    public FunctionsLibrary getFunctionsLibrary() {
        return functionsLibrary;
    }

    public Object evaluate(String ruleExpression, Map<String, Object> values)
            throws DataRuleParserException {
        // A new parser is built on every call, so each call reparses the text; callers evaluating
        // one rule many times can parse once and use the node overload.
        DataRuleParser parser = new DataRuleParser(functionsLibrary);
        parser.setAllowPartialExpressions(true);
        DataRuleExpression parsedExpression = parser.parse(ruleExpression);
        // optimize may return a different node, so its result replaces the parsed tree, and it
        // receives this engine.
        parsedExpression = parsedExpression.optimize(this);
        return evaluate(parsedExpression, values);
    }

    public Object evaluate(DataRuleExpression dataRuleExpression,
            Map<String, Object> values) {
        // A null node evaluates to null instead of throwing.
        if (dataRuleExpression == null) {
            return null;
        }
        // Only nodes flagged as cached are looked up; containsKey is used so a cached null result
        // is also returned without recomputing.
        if (dataRuleExpression.isResultCached()) {
            String key = dataRuleExpression.getDisplayName();
            if (key != null && values.containsKey(key)) {
                return values.get(key);
            }
        }

        Object result = null;
        // Each branch casts to one model class; a node class not listed here reaches the throw
        // below.
        if (dataRuleExpression instanceof Test) {
            result = evaluateTest((Test) dataRuleExpression, values);
        }
        else if (dataRuleExpression instanceof Column) {
            result = evaluateColumn((Column) dataRuleExpression, values);
        }
        else if (dataRuleExpression instanceof Function) {
            result = evaluateFunction((Function) dataRuleExpression, values);
        }
        else if (dataRuleExpression instanceof Constant) {
            result = evaluateConstant((Constant) dataRuleExpression, values);
        }
        else if (dataRuleExpression instanceof IfThenExpression) {
            result = evaluateIfThenExpression(
                    (IfThenExpression) dataRuleExpression, values);
        }
        else if (dataRuleExpression instanceof BooleanOperator) {
            result = evaluateBooleanOperator(
                    (BooleanOperator) dataRuleExpression, values);
        }
        else if (dataRuleExpression instanceof ArithmeticOperation) {
            result = evaluateArithmeticOperation(
                    (ArithmeticOperation) dataRuleExpression, values);
        }
        else if (dataRuleExpression instanceof List) {
            result = evaluateList((List) dataRuleExpression, values);
        }
        else {
            throw new IllegalArgumentException(
                    "DataQualityEngine cannot evaluate the following expression: "
                            + dataRuleExpression);
        }

        // The result is stored even when null, so a later node with the same display name,
        // evaluated against the same map, returns this value through the lookup above.
        if (dataRuleExpression.isResultCached()) {
            String key = dataRuleExpression.getDisplayName();
            if (key != null) {
                values.put(key, result);
            }
        }
        return result;
    }

    /**
     * Evaluates every operand first, then combines them by operation type; most type or math
     * failures give null, while an unsupported first operand in subtraction or an unknown type
     * throws.
     */
    private Object evaluateArithmeticOperation(
            ArithmeticOperation arithmeticOperation, Map<String, Object> values) {
        DataRuleExpression[] operands = arithmeticOperation.getOperands();
        // The buffer belongs to the node and is overwritten each time this operation is evaluated.
        Object[] operandValues = arithmeticOperation.getOperandValuesBuffer();
        // Operands are evaluated eagerly, so a missing column throws here whatever the operation
        // type.
        for (int i = 0; i < operands.length; i++) {
            DataRuleExpression operand = operands[i];
            // A null entry in the operand array fails this instanceof check and takes the throwing
            // branch.
            if (operand instanceof DataRuleExpression) {
                operandValues[i] = evaluate(operand,
                        values);
            }
            else {
                throw new IllegalArgumentException("Cannot evaluate "
                        + operand + " as part of an arithmetic operation");
            }
        }

        switch (arithmeticOperation.getType()) {
        case addition: {
            BigDecimal result = null;
            LogicalDataType resultType = null;
            // Picks the result type: any String gives STRING at once; a Number sets NUMERIC only
            // if nothing is set yet; a Date or Timestamp wins over NUMERIC but turns any other
            // type into STRING; a Time only stays TIME next to nulls or other Times. For example
            // [date, 3] and [3, date] give DATE, [date, date] gives STRING, [time, 3] stays TIME
            // and [3, time] gives STRING.
            for (Object operand : operandValues) {
                if (operand instanceof Number) {
                    if (resultType == null) {
                        resultType = LogicalDataType.NUMERIC;
                    }
                }
                else if (operand instanceof String) {
                    resultType = LogicalDataType.STRING;
                    break;
                }
                else if (operand instanceof Date) {
                    if (resultType == null
                            || LogicalDataType.NUMERIC.equals(resultType)) {
                        resultType = LogicalDataType.DATE;
                    }
                    else {
                        resultType = LogicalDataType.STRING;
                        break;
                    }
                }
                else if (operand instanceof Time) {
                    if (resultType == null) {
                        resultType = LogicalDataType.TIME;
                    }
                    else if (!resultType.equals(LogicalDataType.TIME)) {
                        resultType = LogicalDataType.STRING;
                        break;
                    }
                }
                else if (operand instanceof Timestamp) {
                    if (resultType == null
                            || LogicalDataType.NUMERIC.equals(resultType)) {
                        resultType = LogicalDataType.TIMESTAMP;
                    }
                    else {
                        resultType = LogicalDataType.STRING;
                        break;
                    }
                }
                else if (operand != null) {
                    throw new IllegalArgumentException(
                            "Cannot evaluate addition with an argument of type: "
                                    + operand);
                }
            }

            // BigDecimal operands are added exactly. Any other Number goes through a double and
            // new BigDecimal(double), which keeps the exact binary value: 0.1d becomes
            // 0.1000000000000000055511151231257827021181583404541015625. A NaN or infinite operand
            // turns the whole sum into null, and null operands are skipped; when every operand is
            // null, so is the sum.
            if (resultType == null) {
                return null;
            }
            switch (resultType) {
            case NUMERIC:
                for (Object operand : operandValues) {
                    if (operand instanceof BigDecimal) {
                        if (result == null) {
                            result = (BigDecimal) operand;
                        }
                        else {
                            result = result.add((BigDecimal) operand);
                        }
                    }
                    else if (operand instanceof Number) {
                        double doubleValue = ((Number) operand).doubleValue();
                        if (Double.isNaN(doubleValue)
                                || Double.isInfinite(doubleValue)) {
                            return null;
                        }
                        if (result == null) {
                            result = new BigDecimal(doubleValue);
                        }
                        else {
                            result = result.add(new BigDecimal(doubleValue));
                        }
                    }
                }
                return result;
            case STRING:
                // Concatenates each non-null operand's toString in order, so "a", 1 and null give
                // "a1"; a java.sql.Date appends in yyyy-mm-dd form.
                StringBuffer sb = new StringBuffer();
                for (Object operand : operandValues) {
                    if (operand != null) {
                        sb.append(operand);
                    }
                }
                return sb.toString();
            // Exactly one Date operand is allowed. Each number adds whole days through intValue,
            // so 1.9 adds one day. Calendar.getInstance uses the default time zone, so days follow
            // the local calendar. The returned object is a copy of the operand's Date, moved with
            // setTime, so the operand itself is left unchanged.
            case DATE: {
                Date date = null;
                for (Object operand : operandValues) {
                    if (operand instanceof Date) {
                        if (date != null) {
                            return null;
                        }
                        date = (Date) ((Date) operand).clone();
                    }
                }

                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    for (Object operand : operandValues) {
                        if (operand instanceof Number) {
                            calendar.setTime(date);
                            calendar.add(Calendar.DATE,
                                    ((Number) operand).intValue());
                            date.setTime(calendar.getTimeInMillis());
                        }
                    }
                    return date;
                }
                else {
                    return null;
                }
            }
            // Mirrors the DATE case: one Timestamp, each number adds whole days through intValue,
            // and the clone leaves the operand unchanged. Timestamp.setTime rebuilds the nanos
            // from the milliseconds, so any sub-millisecond part is lost once a number is added.
            case TIMESTAMP: {
                Timestamp timestamp = null;
                for (Object operand : operandValues) {
                    if (operand instanceof Timestamp) {
                        if (timestamp != null) {
                            return null;
                        }
                        timestamp = (Timestamp) ((Timestamp) operand).clone();
                    }
                }

                if (timestamp != null) {
                    Calendar calendar = Calendar.getInstance();
                    for (Object operand : operandValues) {
                        if (operand instanceof Number) {
                            calendar.setTime(timestamp);
                            calendar.add(Calendar.DATE, (((Number) operand)
                                    .intValue()));
                            timestamp.setTime(calendar.getTimeInMillis());
                        }
                    }
                    return timestamp;
                }
                else {
                    return null;
                }
            }
            default:
                // Adding TIME values yields no result
                return null;
            }
        }
        // The branch is chosen by the first operand only; java.sql.Date and java.sql.Timestamp
        // both extend java.util.Date but not each other, so each instanceof check below picks out
        // one kind.
        case substraction: {
            if (operandValues[0] instanceof Number) {
                BigDecimal result = null;
                // Folds left to right from the first value, skipping nulls: 10, null and 3 give 10
                // - 3 = 7, where the Integer 10 becomes new BigDecimal(10.0), which is 10. A
                // non-null non-number or a NaN or infinite value gives null.
                for (Object operand : operandValues) {
                    if (operand instanceof BigDecimal) {
                        if (result == null) {
                            result = (BigDecimal) operand;
                        }
                        else {
                            result = result.subtract((BigDecimal) operand);
                        }
                    }
                    else if (operand instanceof Number) {
                        double doubleValue = ((Number) operand).doubleValue();
                        if (Double.isNaN(doubleValue)
                                || Double.isInfinite(doubleValue)) {
                            return null;
                        }
                        if (result == null) {
                            result = new BigDecimal(doubleValue);
                        }
                        else {
                            result = result.subtract(new BigDecimal(
                                    doubleValue));
                        }
                    }
                    else if (operand != null) {
                        return null;
                    }
                    else {
                        if (result == null) {
                            result = BigDecimal.ZERO;
                        }
                    }
                }
                return result;
            }
            else if (operandValues[0] instanceof Date) {
                // Subtracts whole days from a clone in the local calendar, so 3.7 removes three
                // days; any later operand that is not a Number, null included, gives null, so date
                // minus date is null.
                Date dateResult = (Date) ((Date) operandValues[0]).clone();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateResult);
                for (int i = 1; i < operandValues.length; i++) {
                    Object operand = operandValues[i];
                    if (operand instanceof Number) {
                        calendar.add(Calendar.DATE,
                                -((Number) operand).intValue());
                        dateResult.setTime(calendar.getTimeInMillis());
                    }
                    else {
                        return null;
                    }
                }
                return dateResult;
            }
            else if (operandValues[0] instanceof Timestamp) {
                // Same day-subtraction rule as for dates, applied to a cloned Timestamp.
                Timestamp timestampResult = (Timestamp) ((Timestamp) operandValues[0]).clone();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(timestampResult);
                for (int i = 1; i < operandValues.length; i++) {
                    Object operand = operandValues[i];
                    if (operand instanceof Number) {
                        calendar.add(Calendar.DATE,
                                -((Number) operand).intValue());
                        timestampResult.setTime(calendar.getTimeInMillis());
                    }
                    else {
                        return null;
                    }
                }
                return timestampResult;
            }
            // A first operand that is null, a String or a Time falls through to the
            // IllegalArgumentException after the switch.
            break;
        }
        // Folds left to right, so a / b / c is (a / b) / c. Every divisor gets the 20-digit
        // HALF_DOWN scale, so 1 / 3 gives 0.33333333333333333333. A zero divisor falls into the
        // catch. A null or non-number operand gives null.
        case division: {
            BigDecimal result = null;
            for (Object operand : operandValues) {
                try {
                    if (operand instanceof BigDecimal) {
                        if (result == null) {
                            // The first operand is the dividend and is taken as is; only later
                            // operands are divisors.
                            result = (BigDecimal) operand;
                        }
                        else {
                            result = result.divide((BigDecimal) operand, 20,
                                    RoundingMode.HALF_DOWN);
                        }
                    }
                    else if (operand instanceof Number) {
                        double doubleValue = ((Number) operand).doubleValue();
                        if (Double.isNaN(doubleValue)
                                || Double.isInfinite(doubleValue)) {
                            return null;
                        }
                        if (result == null) {
                            result = new BigDecimal(doubleValue);
                        }
                        else {
                            // For Integers 7 and 2, new BigDecimal(7.0) is 7 and the divide gives
                            // 3.50000000000000000000 at scale 20.
                            result = result.divide(new BigDecimal(doubleValue), 20,
                                    RoundingMode.HALF_DOWN);
                        }
                    }
                    else {
                        return null;
                    }
                }
                catch (ArithmeticException e) {
                    // BigDecimal.divide can throw, e.g. on a division by zero
                    return null;
                }
            }
            return result;
        }
        // Folds left to right with exact BigDecimal products and no rounding; unlike addition, a
        // null operand gives null. For example 0.5 and 4 give 0.5 × 4 = 2.0, with scale 1 carried
        // from 0.5.
        case multiplication: {
            BigDecimal result = null;
            for (Object operand : operandValues) {
                if (operand instanceof BigDecimal) {
                    if (result == null) {
                        result = (BigDecimal) operand;
                    }
                    else {
                        result = result.multiply((BigDecimal) operand);
                    }
                }
                else if (operand instanceof Number) {
                    double doubleValue = ((Number) operand).doubleValue();
                    if (Double.isNaN(doubleValue)
                            || Double.isInfinite(doubleValue)) {
                        return null;
                    }
                    if (result == null) {
                        result = new BigDecimal(doubleValue);
                    }
                    else {
                        result = result.multiply(new BigDecimal(doubleValue));
                    }
                }
                else {
                    return null;
                }
            }
            return result;
        }
        // Chains remainders left to right; BigDecimal.remainder keeps the dividend's sign, so -7
        // and 3 give -1. A zero divisor throws ArithmeticException, which becomes null.
        case modulo: {
            BigDecimal result = null;
            for (Object operand : operandValues) {
                try {
                    if (operand instanceof BigDecimal) {
                        if (result == null) {
                            result = (BigDecimal) operand;
                        }
                        else {
                            result = result.remainder((BigDecimal) operand);
                        }
                    }
                    else if (operand instanceof Number) {
                        double doubleValue = ((Number) operand).doubleValue();
                        if (Double.isNaN(doubleValue)
                                || Double.isInfinite(doubleValue)) {
                            return null;
                        }
                        if (result == null) {
                            result = new BigDecimal(doubleValue);
                        }
                        else {
                            result = result.remainder(new BigDecimal(
                                    doubleValue));
                        }
                    }
                    else {
                        return null;
                    }
                }
                catch (ArithmeticException e) {
                    return null;
                }
            }
            return result;
        }
        // Folds exponents left to right, so a ^ b ^ c is (a ^ b) ^ c; a null or non-number operand
        // gives null.
        case power: {
            BigDecimal result = null;
            for (Object operand : operandValues) {
                try {
                    if (operand instanceof BigDecimal) {
                        if (result == null) {
                            result = (BigDecimal) operand;
                        }
                        else {
                            BigDecimal decimalValue = (BigDecimal) operand;
                            // Only scale 0 takes the exact pow path, so 2 and 10 give 1024 and 2
                            // and -2 give 0.25 under DECIMAL128's 34 digits; a BigDecimal written
                            // as 2.0 has scale 1 and goes through Math.pow instead.
                            if (decimalValue.scale() == 0) {
                                int pow = decimalValue.intValue();
                                if (pow < 0) {
                                    result = result.pow(decimalValue.intValue(),
                                            MathContext.DECIMAL128);
                                }
                                else {
                                    result = result
                                            .pow(decimalValue.intValue());
                                }
                            }
                            else {
                                // Sorry, route the calculation through a double
                                result = new BigDecimal(Math.pow(
                                        result.doubleValue(),
                                        decimalValue.doubleValue()));
                            }
                        }
                    }
                    else if (operand instanceof Number) {
                        double doubleValue = ((Number) operand).doubleValue();
                        if (Double.isNaN(doubleValue)
                                || Double.isInfinite(doubleValue)) {
                            return null;
                        }
                        if (result == null) {
                            result = new BigDecimal(doubleValue);
                        }
                        else {
                            // An integral double such as 3.0 converts to a BigDecimal with scale 0
                            // and takes the exact pow path. A negative exponent uses the DECIMAL128
                            // context, and beyond 999999999 in magnitude the ArithmeticException
                            // becomes null.
                            BigDecimal decimalValue = new BigDecimal(
                                    ((Number) operand).doubleValue());
                            if (decimalValue.scale() == 0) {
                                int pow = decimalValue.intValue();
                                result = pow < 0 ? result.pow(pow, MathContext.DECIMAL128)
                                        : result.pow(pow);
                            }
                            else {
                                // Sorry, route the calculation through a double
                                result = new BigDecimal(Math.pow(
                                        result.doubleValue(),
                                        decimalValue.doubleValue()));
                            }
                        }
                    }
                    else {
                        return null;
                    }
                }
                catch (ArithmeticException e) {
                    return null;
                }
            }
            return result;
        }
        default:
            break;
        }

        throw new IllegalArgumentException(
                "Cannot evaluate arithmetic operation: " + arithmeticOperation);
    }

    /**
     * Evaluates operands in order and short-circuits, so an operand after the deciding one is
     * never evaluated or type-checked: and over false and 5 returns FALSE, while and over true and
     * 5 throws.
     */
    private Object evaluateBooleanOperator(BooleanOperator booleanOperator,
            Map<String, Object> values) {
        DataRuleExpression[] operands = booleanOperator.getOperands();

        Object result = null;
        switch (booleanOperator.getType()) {
        case and:
            for (int i = 0; i < operands.length; i++) {
                DataRuleExpression operand = operands[i];

                result = evaluate(operand, values);

                if (result instanceof Boolean) {
                    if (Boolean.FALSE.equals(result)) {
                        return Boolean.FALSE;
                    }
                }
                else {
                    throw new IllegalArgumentException(
                            "Unsupported operand type for a boolean operator:"
                                    + result);
                }
            }

            // Reached when no operand was FALSE, so and over an empty operand array is TRUE.
            return Boolean.TRUE;
        case or:
            for (int i = 0; i < operands.length; i++) {
                DataRuleExpression operand = operands[i];

                result = evaluate(operand, values);

                if (result instanceof Boolean) {
                    if (Boolean.TRUE.equals(result)) {
                        return Boolean.TRUE;
                    }
                }
                else {
                    throw new IllegalArgumentException(
                            "Unsupported operand type for a boolean operator:"
                                    + result);
                }
            }

            // Reached when no operand was TRUE, so or over an empty operand array is FALSE.
            return Boolean.FALSE;
        case not:
            if (operands.length != 1) {
                throw new IllegalArgumentException(
                        "The boolean operator NOT expects 1 operands. Received: "
                                + operands.length);
            }

            // A null result is not a Boolean and throws below.
            result = evaluate(operands[0], values);

            if (result instanceof Boolean) {
                return !((Boolean) result);
            }
            else {
                throw new IllegalArgumentException(
                        "Unsupported operand type for a boolean operator:"
                                + result);
            }
        default:
            throw new IllegalArgumentException(
                    "Unknown boolean operator:" + booleanOperator.getType());
        }
    }

    /**
     * Tells a column present with a null value, which yields null, from a column absent from the
     * map, which throws; precomputed functions and tests catch that exception and carry on with
     * null.
     */
    private Object evaluateColumn(Column col, Map<String, Object> values) {
        Object value = values.get(col.getName());
        if (value != null) {
            return value;
        }
        if (values.containsKey(col.getName())) {
            // This is possible and acceptable
            return null;
        }
        else {
            throw new IllegalArgumentException(
                    "No value found for the column/variable " + col);
        }
    }

    private Object evaluateConstant(Constant<?> constant,
            Map<String, Object> values) {
        // Returns the stored value; the values map is not read.
        return constant.getValue();
    }

    /**
     * The condition and the chosen branch must evaluate to Boolean, and a null condition throws;
     * the result is returned as a Boolean.
     */
    private Object evaluateIfThenExpression(
            IfThenExpression ifThenExpression, Map<String, Object> values) {
        // Only the branch picked by the condition is evaluated, so a type error or missing column
        // in the other branch is never reached.
        Object ifExpression = evaluate(
                ifThenExpression.getIfExpression(), values);
        if (ifExpression instanceof Boolean) {
            if (((Boolean) ifExpression).booleanValue()) {
                Object thenExpression = evaluate(
                        ifThenExpression.getThenExpression(), values);
                if (thenExpression instanceof Boolean) {
                    return ((Boolean) thenExpression).booleanValue();
                }
                else {
                    throw new IllegalArgumentException(
                            "Invalid type in THEN block:"
                                    + ifThenExpression);
                }
            }
            else {
                if (ifThenExpression.getElseExpression() != null) {
                    Object elseExpression = evaluate(
                            ifThenExpression.getElseExpression(), values);
                    if (elseExpression instanceof Boolean) {
                        return ((Boolean) elseExpression).booleanValue();
                    }
                    else {
                        throw new IllegalArgumentException(
                                "Invalid type in IF/THEN/ELSE block:"
                                        + ifThenExpression);
                    }
                }
                else {
                    // With no ELSE, a false condition makes the whole rule true: IF a THEN b holds
                    // whenever a is false.
                    return true;
                }
            }
        }
        else {
            throw new IllegalArgumentException(
                    "Invalid type in IF block:" + ifThenExpression);
        }
    }

    /**
     * Resolves the implementation through the library on every call. Scalar functions get strictly
     * evaluated parameters; precomputed functions also get this engine, the node and the full
     * values map, so they can call getPrecomputedValueForExpression.
     */
    private Object evaluateFunction(Function function,
            Map<String, Object> values) {
        AbstractFunction functionImplementation = function
                .getFunctionImplementation(functionsLibrary);
        if (functionImplementation instanceof ScalarFunction) {
            DataRuleExpression[] params = function.getParameters();

            // The node's buffer is filled and passed on to the implementation as the same array.
            Object[] paramValues = function.getParameterValuesBuffer();
            for (int i = 0; i < params.length; i++) {
                DataRuleExpression param = params[i];
                if (param instanceof DataRuleExpression) {
                    paramValues[i] = evaluate(
                            param, values);
                }
                else {
                    throw new IllegalArgumentException("Cannot evaluate "
                            + param + " as a parameter of a function");
                }
            }
            return ((ScalarFunction) functionImplementation).evaluate(
                    paramValues);
        }
        else if (functionImplementation instanceof PrecomputedFunction) {
            DataRuleExpression[] params = function.getParameters();

            Object[] paramValues = function.getParameterValuesBuffer();
            for (int i = 0; i < params.length; i++) {
                DataRuleExpression param = params[i];
                if (param instanceof DataRuleExpression) {
                    try {
                        paramValues[i] = evaluate(
                                param, values);
                    }
                    catch (IllegalArgumentException e) {
                        // The evaluation can throw an
                        // IllegalArgumentException if one of the
                        // parameters has no value.
                        // But maybe the called Function is fine with
                        // no value, so we don't fail at this point.
                        paramValues[i] = null;
                    }
                }
                else {
                    throw new IllegalArgumentException("Cannot evaluate "
                            + param + " as a parameter of a function");
                }
            }
            // Precomputed functions receive this engine, so they can call
            // getPrecomputedValueForExpression with the same values map.
            return ((PrecomputedFunction) functionImplementation).evaluate(this,
                    function, paramValues, values);
        }
        else {
            throw new IllegalArgumentException("Cannot evaluate " + function);
        }
    }

    /**
     * Evaluates both operands before running the test, with no short-circuit, then applies the
     * node's negative flag to the Boolean outcome.
     */
    private Object evaluateTest(Test test, Map<String, Object> values) {
        AbstractTest testImplementation = test
                .getTestImplementation(functionsLibrary);
        // The fully qualified name is needed because the simple name Test is bound by the import
        // to the model node class, not to this package's test implementation type.
        if (testImplementation instanceof com.ibm.infosphere.dataquality.ruleengine.Test) {
            DataRuleExpression leftOperand = test.getLeftOperand();
            Object leftValue = evaluate(leftOperand, values);
            DataRuleExpression rightOperand = test.getRightOperand();
            Object rightValue = evaluate(rightOperand, values);
            boolean result = ((com.ibm.infosphere.dataquality.ruleengine.Test)testImplementation).evaluate(leftValue, rightValue);
            // Negation is applied after the implementation runs, so a negative node returns the
            // inverse of whatever the test computed.
            if (test.isNegative()) {
                result = !result;
            }
            return result;
        }
        else if (testImplementation instanceof PrecomputedTest) {
            // For a precomputed test, a missing operand becomes null instead of failing, so a test
            // such as NOT NULL on an absent column still runs and sees a null left value.
            DataRuleExpression leftOperand = test.getLeftOperand();
            Object leftValue = null;
            try{
                leftValue = evaluate(leftOperand, values);
            }
            catch (IllegalArgumentException e) {
                // The evaluation can throw an IllegalArgumentException
                // if one of the parameters has no value.
                // But maybe the Test is fine with no value
                // (i.e., NOT NULL)
            }
            DataRuleExpression rightOperand = test.getRightOperand();
            Object rightValue = null;
            try {
                rightValue = evaluate(rightOperand, values);
            }
            catch (IllegalArgumentException e) {
                // Same thing here with the right operand
            }
            // Precomputed tests also receive this engine, the node and the full values map.
            boolean result = ((PrecomputedTest) testImplementation).evaluate(this,
                    test, leftValue, rightValue, values);
            if (test.isNegative()) {
                result = !result;
            }
            return result;
        }
        else {
            throw new IllegalArgumentException("Cannot evaluate " + test);
        }
    }

    /**
     * Returns the node's own buffer rather than a new array, so a later evaluation of the same
     * list overwrites an array a caller kept.
     */
    private Object evaluateList(List list, Map<String, Object> values) {
        DataRuleExpression[] listElements = list.getValues();
        Object[] result = list.getListElementValuesBuffer();
        for (int i = 0; i < listElements.length; i++) {
            DataRuleExpression listElement = listElements[i];
            // Elements are evaluated in order; a missing column or invalid element throws and
            // stops the list.
            result[i] = evaluate(listElement, values);
        }
        return result;
    }

    public void mapPrecomputedExpressionToField(DataRuleExpression dataRuleExpression, String fieldName) {
        // Registering an equal expression again replaces its field name.
        this.precomputedExpressionsToFieldMap.put(dataRuleExpression, fieldName);
    }

    public Object getPrecomputedValueForExpression(DataRuleExpression dataRuleExpression, Map<String, Object> values) {
        // Uses the map filled by mapPrecomputedExpressionToField, so the lookup relies on the
        // expression's equals and hashCode.
        String fieldName = this.precomputedExpressionsToFieldMap.get(dataRuleExpression);
        if (fieldName == null) {
            return null;
        }
        // Returns null both when the expression was never registered and when the mapped field is
        // absent or null in values; callers cannot tell these apart.
        return values.get(fieldName);
    }
}
