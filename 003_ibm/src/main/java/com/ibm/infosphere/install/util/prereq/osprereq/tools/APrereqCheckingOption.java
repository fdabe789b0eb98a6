/*
 * Provides the base type for the single prerequisite checks: each subclass implements check on one
 * configured parameter string. The shared static helpers run an external command through
 * ExecEngine with the default timeout and return its standard output. They also compare dotted
 * version strings, and isThisVersionAcceptableToThisVersionParam combines that comparison with an
 * operator taken from a parameter such as ">=6.0".
 */
package com.ibm.infosphere.install.util.prereq.osprereq.tools;

import com.ibm.infosphere.install.util.prereq.ExecEngine;
import com.ibm.infosphere.install.util.prereq.NIFConstants;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract operation of every detail checking operation: Architecture checking,
 * operation system name checking, version checking, dist version checking, 
 * patch level checking. 
 *
 */
public abstract class APrereqCheckingOption {

	/**
	 * Do the actual checking.
	 * 
	 * The check() function is to be implemented by each specific checking option.
	 */
	public abstract boolean check(String parameterToBeCompare);
	
    /**
     * The array form passes the command and its arguments to ExecEngine unchanged. The result is
     * whatever stdout ExecEngine captured within the default timeout.
     */
    protected static String getStandardOutputFromProcessCall( String[] sCommandArgs )
    {
        ExecEngine execEngine = new ExecEngine();
        execEngine.executeIncomingArguments(sCommandArgs, NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME );
        String sOutput = execEngine.getProcessStdOut();
        return sOutput;
    }

    /**
     * Executes a command and returns the standard output for the command. 
     */
    protected static String getStandardOutputFromProcessCall(Vector<String> vArgs )
    {
        ExecEngine execEngine = new ExecEngine();
        execEngine.executeIncomingArguments(vArgs, NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME );
        String sOutput = execEngine.getProcessStdOut();
        return sOutput;
    }
    
    /**
     * Both inputs must match PATTERN_VERSION or NumberFormatException is thrown. Components are
     * compared numerically from left to right, and a missing component counts as 0, so the result
     * is only ever -1, 0 or 1. Examples: "5.2" vs "5.2.0" gives 0; "6.0" vs "5.2" stops at 6>5 and
     * gives 1; "5.10" vs "5.9" gives 1 because 10>9 as integers.
     */
    public static int compareVersions( String sVersionOne, String sVersionTwo ) throws NumberFormatException
    {
        
        if( !OSPrereqConstants.PATTERN_VERSION.matcher(sVersionOne).matches() )
        {
           throw new NumberFormatException( sVersionOne + " is not a valid version number.");
        }
        if( !OSPrereqConstants.PATTERN_VERSION.matcher(sVersionTwo).matches() )
        {
            throw new NumberFormatException( sVersionTwo + " is not a valid version number.");
        }
        
        StringTokenizer stVersionOne = new StringTokenizer(sVersionOne, ".");
        StringTokenizer stVersionTwo = new StringTokenizer(sVersionTwo, ".");
        // Looping while either side has tokens pads the shorter version with zeros instead of
        // stopping early.
        while( stVersionOne.hasMoreTokens() || stVersionTwo.hasMoreTokens() )
        {
            String sVersionOneDigitThis = getNextTokenOrZeroIfNoNextToken(stVersionOne);
            String sVersionTwoDigitThis = getNextTokenOrZeroIfNoNextToken(stVersionTwo);

            int nVersionOneDigitThis = Integer.parseInt(sVersionOneDigitThis);
            int nVersionTwoDigitThis = Integer.parseInt(sVersionTwoDigitThis);
            
            if( nVersionOneDigitThis < nVersionTwoDigitThis )
            {
                return -1;
            }
            else if( nVersionOneDigitThis > nVersionTwoDigitThis )
            {
                return 1;
            }
            //else equal continue
        }
        return 0;//equal
    }

    /**
     * Supplies the "0" padding that lets versions of different lengths compare as equal when the
     * extra parts are zero.
     */
    private static String getNextTokenOrZeroIfNoNextToken(StringTokenizer st)
    {
        if( st.hasMoreTokens() )
        {
            return st.nextToken();
        }
        else
        {
            return "0";
        }
    }

    /**
     * @param sIn Input String
     * @param sPattern pattern needed to be get
     * @return the first matched value; throws IllegalStateException if no match was found
     */
    protected static String getVersionNumber(String sIn, String sPattern)
    {
        Pattern patternLanguage = Pattern.compile(sPattern);
        Matcher matcher = patternLanguage.matcher(sIn);
        matcher.find();

        // These are the bounds of the first match, so the method returns the matched text. For
        // example, "Version 5.2 build" with pattern "\\d+\\.\\d+" yields "5.2".
        int nStart = matcher.start();
        int nStop = matcher.end();

        String sVersion= sIn.substring(nStart, nStop);

        return sVersion;
    }
    
    /**
     * The parameter is split by PATTERN_VERSION_PARAM into an operator (group 1) and a version
     * (group 2), and the found version is compared against that version. If "=5.2" splits into "="
     * and "5.2", a found "5.2" compares as 0 and is accepted. A found "5.2" against ">=6.0"
     * compares as -1 and is rejected. A parameter that does not match the pattern yields false.
     */
    protected boolean isThisVersionAcceptableToThisVersionParam(
            String sVersionFound, String sVersionParamThis)
            throws NumberFormatException
    {
        Matcher matcherVersion = OSPrereqConstants.PATTERN_VERSION_PARAM.matcher(sVersionParamThis);
        if( matcherVersion.matches() )
        {
            String sOperator = matcherVersion.group(1);
            String sVersionIn = matcherVersion.group(2);
            int nComparisonResult = compareVersions(sVersionFound, sVersionIn);
            
            // An operator other than the five listed leaves the condition false, so the method
            // returns false.
            if( (sOperator.equals("=") && nComparisonResult == 0) || 
                    (sOperator.equals(">") && nComparisonResult == 1) || 
                    (sOperator.equals("<") && nComparisonResult == -1) ||
                    (sOperator.equals(">=") && (nComparisonResult == 1 || nComparisonResult == 0)) ||
                    (sOperator.equals("<=") && (nComparisonResult == -1 || nComparisonResult == 0))  )
            {
                return true;
            }
            
        }
        return false;
    }
}
