/*
 * Classifies a single value by upper-casing and trimming its text, matching it against one
 * anchored pattern, and then applying three more tests to the captured groups. Those tests are a
 * cap on their total length, a ban on a leading zero in the number, and membership of the first
 * group in a fixed set of region codes. The pattern and the code set are static and built once
 * when the class loads, so every call shares them and no call keeps state of its own. A value that
 * fails any step yields false; only a value that passes every step yields true.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances hold no instance fields, so all behaviour comes from the static pattern and code set
 * below, and one instance can serve any number of calls.
 */
public class GermanyCarClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 1L;
	
	// the basic pattern describes the structure:
	// Capture a 1-3 character Region code first, 
	// followed by one character that isn't a number or letter,
	// followed by a 1-2 character identifier
	// followed by a 1-4 character number
	// 
	// The identification of "legal" region codes is done separately.
    private final static String REGEX = "^([A-ZÄÖÜ]{1,3})[^A-Z0-9]([A-Z]{1,2})(\\d{1,4})$";
    /**
     * Compiled once and reused by every call; java.util.regex.Pattern is immutable and usable from
     * several threads, while each call creates its own Matcher. Group 1 may contain Ä, Ö or Ü, but
     * group 2 allows only plain A-Z, so "M-ÄB12" fails the pattern.
     */
    private final static Pattern pattern = Pattern.compile( REGEX );

	// Fixed list of known German district codes
	private static final Set<String> region_codes;
	static {
		// Filled through a local set that is then wrapped, so no reference to the mutable set
		// outlives the static block. Entries must be upper case, because lookup uses the
		// upper-cased group 1. They must also be at most three characters drawn from A-Z, Ä, Ö and
		// Ü, since the pattern can never capture a longer or different entry.
		Set<String> temp = new HashSet<String>();
		temp.add("A");
	   temp.add("AA");
	   temp.add("AB");
	   temp.add("ABG");
	   temp.add("AC");
	   temp.add("AD");
	   temp.add("AF");
	   temp.add("AIC");
	   temp.add("AK");
	   temp.add("AM");
	   temp.add("AN");
	   temp.add("ANA");
	   temp.add("AÖ");
	   temp.add("AP");
	   temp.add("AS");
	   temp.add("ASL");
	   temp.add("ASZ");
	   temp.add("AUR");
	   temp.add("AW");
	   temp.add("AZ");
	   temp.add("AZE");
	   temp.add("B");
	   temp.add("BA");
	   temp.add("BAD");
	   temp.add("BAR");
	   temp.add("BB");
	   temp.add("BBL");
	   temp.add("BBG");
	   temp.add("BC");
	   temp.add("BG");
	   temp.add("BGL");
	   temp.add("BI");
	   temp.add("BIR");
	   temp.add("BIT");
	   temp.add("BL");
	   temp.add("BLK");
	   temp.add("BM");
	   temp.add("BN");
	   temp.add("BO");
	   temp.add("BÖ");
	   temp.add("BOR");
	   temp.add("BOT");
	   temp.add("BRA");
	   temp.add("BRB");
	   temp.add("BS");
	   temp.add("BT");
	   temp.add("BTF");
	   temp.add("BÜS");
	   temp.add("BW");
	   temp.add("BWL");
	   temp.add("BYL");
	   temp.add("BZ");
	   temp.add("C");
	   temp.add("CB");
	   temp.add("CE");
	   temp.add("CHA");
	   temp.add("CLP");
	   temp.add("CO");
	   temp.add("COC");
	   temp.add("COE");
	   temp.add("CUX");
	   temp.add("CW");
	   temp.add("D");
	   temp.add("DA");
	   temp.add("DAH");
	   temp.add("DAN");
	   temp.add("DAU");
	   temp.add("DBR");
	   temp.add("DD");
	   temp.add("DE");
	   temp.add("DEG");
	   temp.add("DEL");
	   temp.add("DGF");
	   temp.add("DH");
	   temp.add("DL");
	   temp.add("DLG");
	   temp.add("DM");
	   temp.add("DN");
	   temp.add("DO");
	   temp.add("DON");
	   temp.add("DU");
	   temp.add("DÜW");
	   temp.add("DW");
	   temp.add("DZ");
	   temp.add("E");
	   temp.add("EA");
	   temp.add("EBE");
	   temp.add("ED");
	   temp.add("EE");
	   temp.add("EF");
	   temp.add("EI");
	   temp.add("EIC");
	   temp.add("EL");
	   temp.add("EM");
	   temp.add("EMD");
	   temp.add("EMS");
	   temp.add("EN");
	   temp.add("ER");
	   temp.add("ERB");
	   temp.add("ERH");
	   temp.add("ES");
	   temp.add("ESW");
	   temp.add("EU");
	   temp.add("F");
	   temp.add("FB");
	   temp.add("FD");
	   temp.add("FDS");
	   temp.add("FF");
	   temp.add("FFB");
	   temp.add("FG");
	   temp.add("FL");
	   temp.add("FN");
	   temp.add("FO");
	   temp.add("FR");
	   temp.add("FRG");
	   temp.add("FRI");
	   temp.add("FS");
	   temp.add("FT");
	   temp.add("FÜ");
	   temp.add("G");
	   temp.add("GAP");
	   temp.add("GC");
	   temp.add("GE");
	   temp.add("GER");
	   temp.add("GF");
	   temp.add("GG");
	   temp.add("GI");
	   temp.add("GL");
	   temp.add("GM");
	   temp.add("GÖ");
	   temp.add("GP");
	   temp.add("GR");
	   temp.add("GRZ");
	   temp.add("GS");
	   temp.add("GT");
	   temp.add("GTH");
	   temp.add("GÜ");
	   temp.add("GZ");
	   temp.add("H");
	   temp.add("HA");
	   temp.add("HAL");
	   temp.add("HAM");
	   temp.add("HAS");
	   temp.add("HB");
	   temp.add("HBN");
	   temp.add("HBS");
	   temp.add("HD");
	   temp.add("HDH");
	   temp.add("HE");
	   temp.add("HEF");
	   temp.add("HEI");
	   temp.add("HEL");
	   temp.add("HER");
	   temp.add("HF");
	   temp.add("HG");
	   temp.add("HGW");
	   temp.add("HH");
	   temp.add("HI");
	   temp.add("HK");
	   temp.add("HL");
	   temp.add("HM");
	   temp.add("HN");
	   temp.add("HO");
	   temp.add("HOL");
	   temp.add("HOM");
	   temp.add("HP");
	   temp.add("HR");
	   temp.add("HRO");
	   temp.add("HS");
	   temp.add("HSK");
	   temp.add("HST");
	   temp.add("HU");
	   temp.add("HVL");
	   temp.add("HWI");
	   temp.add("HX");
	   temp.add("HY");
	   temp.add("IGB");
	   temp.add("IK");
	   temp.add("IN");
	   temp.add("IZ");
	   temp.add("J");
	   temp.add("JL");
	   temp.add("K");
	   temp.add("KA");
	   temp.add("KB");
	   temp.add("KC");
	   temp.add("KE");
	   temp.add("KEH");
	   temp.add("KF");
	   temp.add("KG");
	   temp.add("KH");
	   temp.add("KI");
	   temp.add("KIB");
	   temp.add("KL");
	   temp.add("KLE");
	   temp.add("KM");
	   temp.add("KN");
	   temp.add("KO");
	   temp.add("KÖT");
	   temp.add("KR");
	   temp.add("KS");
	   temp.add("KT");
	   temp.add("KU");
	   temp.add("KÜN");
	   temp.add("KUS");
	   temp.add("KYF");
	   temp.add("L");
	   temp.add("LA");
	   temp.add("LAU");
	   temp.add("LB");
	   temp.add("LD");
	   temp.add("LDK");
	   temp.add("LDS");
	   temp.add("LER");
	   temp.add("LEV");
	   temp.add("LG");
	   temp.add("LI");
	   temp.add("LIF");
	   temp.add("LIP");
	   temp.add("LL");
	   temp.add("LM");
	   temp.add("LÖ");
	   temp.add("LOS");
	   temp.add("LSA");
	   temp.add("LSN");
	   temp.add("LU");
	   temp.add("LWL");
	   temp.add("M");
	   temp.add("MA");
	   temp.add("MB");
	   temp.add("MD");
	   temp.add("ME");
	   temp.add("MEI");
	   temp.add("MEK");
	   temp.add("MG");
	   temp.add("MH");
	   temp.add("MI");
	   temp.add("MIL");
	   temp.add("MK");
	   temp.add("MKK");
	   temp.add("ML");
	   temp.add("MM");
	   temp.add("MN");
	   temp.add("MOL");
	   temp.add("MOS");
	   temp.add("MQ");
	   temp.add("MR");
	   temp.add("MS");
	   temp.add("MSP");
	   temp.add("MST");
	   temp.add("MTK");
	   temp.add("MTL");
	   temp.add("MÜ");
	   temp.add("MÜR");
	   temp.add("MVL");
	   temp.add("MW");
	   temp.add("MY");
	   temp.add("MYK");
	   temp.add("MZ");
	   temp.add("MZG");
	   temp.add("N");
	   temp.add("NB");
	   temp.add("ND");
	   temp.add("NDH");
	   temp.add("NE");
	   temp.add("NEA");
	   temp.add("NES");
	   temp.add("NEW");
	   temp.add("NF");
	   temp.add("NI");
	   temp.add("NK");
	   temp.add("NL");
	   temp.add("NM");
	   temp.add("NMS");
	   temp.add("NOH");
	   temp.add("NOL");
	   temp.add("NOM");
	   temp.add("NR");
	   temp.add("NRW");
	   temp.add("NU");
	   temp.add("NVP");
	   temp.add("NW");
	   temp.add("NWM");
	   temp.add("OA");
	   temp.add("OAL");
	   temp.add("OB");
	   temp.add("OD");
	   temp.add("OE");
	   temp.add("OF");
	   temp.add("OG");
	   temp.add("OH");
	   temp.add("OHA");
	   temp.add("OHV");
	   temp.add("OHZ");
	   temp.add("OK");
	   temp.add("OL");
	   temp.add("OPR");
	   temp.add("OS");
	   temp.add("OSL");
	   temp.add("OVP");
	   temp.add("P");
	   temp.add("PA");
	   temp.add("PAF");
	   temp.add("PAN");
	   temp.add("PB");
	   temp.add("PCH");
	   temp.add("PE");
	   temp.add("PF");
	   temp.add("PI");
	   temp.add("PIR");
	   temp.add("PL");
	   temp.add("PLÖ");
	   temp.add("PM");
	   temp.add("PR");
	   temp.add("PS");
	   temp.add("QLB");
	   temp.add("R");
	   temp.add("RA");
	   temp.add("RD");
	   temp.add("RE");
	   temp.add("REG");
	   temp.add("RG");
	   temp.add("RH");
	   temp.add("RO");
	   temp.add("ROW");
	   temp.add("RPL");
	   temp.add("RS");
	   temp.add("RT");
	   temp.add("RÜD");
	   temp.add("RÜG");
	   temp.add("RV");
	   temp.add("RZ");
	   temp.add("S");
	   temp.add("SAD");
	   temp.add("SAL");
	   temp.add("SAW");
	   temp.add("SB");
	   temp.add("SBK");
	   temp.add("SC");
	   temp.add("SDL");
	   temp.add("SE");
	   temp.add("SFA");
	   temp.add("SG");
	   temp.add("SGH");
	   temp.add("SH");
	   temp.add("SHA");
	   temp.add("SHG");
	   temp.add("SHK");
	   temp.add("SHL");
	   temp.add("SI");
	   temp.add("SIG");
	   temp.add("SIM");
	   temp.add("SK");
	   temp.add("SL");
	   temp.add("SLF");
	   temp.add("SLS");
	   temp.add("SM");
	   temp.add("SN");
	   temp.add("SO");
	   temp.add("SÖM");
	   temp.add("SOK");
	   temp.add("SON");
	   temp.add("SP");
	   temp.add("SPN");
	   temp.add("SR");
	   temp.add("ST");
	   temp.add("STA");
	   temp.add("STD");
	   temp.add("STL");
	   temp.add("SU");
	   temp.add("SÜW");
	   temp.add("SW");
	   temp.add("SZ");
	   temp.add("TBB");
	   temp.add("TF");
	   temp.add("THL");
	   temp.add("THW");
	   temp.add("TIR");
	   temp.add("TO");
	   temp.add("TÖL");
	   temp.add("TR");
	   temp.add("TS");
	   temp.add("TÜ");
	   temp.add("TUT");
	   temp.add("UE");
	   temp.add("UER");
	   temp.add("UH");
	   temp.add("UL");
	   temp.add("UM");
	   temp.add("UN");
	   temp.add("V");
	   temp.add("VB");
	   temp.add("VEC");
	   temp.add("VER");
	   temp.add("VIE");
	   temp.add("VK");
	   temp.add("VS");
	   temp.add("W");
	   temp.add("WAF");
	   temp.add("WAK");
	   temp.add("WB");
	   temp.add("WE");
	   temp.add("WEN");
	   temp.add("WES");
	   temp.add("WF");
	   temp.add("WHV");
	   temp.add("WI");
	   temp.add("WIL");
	   temp.add("WL");
	   temp.add("WM");
	   temp.add("WN");
	   temp.add("WND");
	   temp.add("WO");
	   temp.add("WOB");
	   temp.add("WR");
	   temp.add("WSF");
	   temp.add("WST");
	   temp.add("WT");
	   temp.add("WTM");
	   temp.add("WÜ");
	   temp.add("WUG");
	   temp.add("WUN");
	   temp.add("WW");
	   temp.add("X");
	   temp.add("Y");
	   temp.add("Z");
	   temp.add("ZI");
	   temp.add("ZW");
		
		// Any later add or remove on this unmodifiable view throws UnsupportedOperationException,
		// so the set stays exactly as listed for the life of the class.
		region_codes = Collections.unmodifiableSet( temp );
	}

	/**
	 * Checks whether the value looks like a German car licence plate
	 * with a known region code.
	 * @param value
	 * @return match
	 */
	@Override
	public boolean matchValue( Object value ) {

		// The default result is false, and every early exit below returns it unchanged.
		boolean matchFound = false;
		if ( value == null ) return matchFound;
		// Upper-casing happens before matching, so "m-xy123" is tested as "M-XY123". Trimming
		// removes outer whitespace only, so an inner space still counts as the separator, as in "M
		// XY123".
		String matchVal = value.toString().toUpperCase().trim();
		// After trimming, a blank value such as "   " stops here without running the pattern.
		if ( matchVal.length() == 0 ) return matchFound;
		Matcher matcher = pattern.matcher( matchVal );
		// Because the pattern is anchored at both ends, find() succeeds only when the whole
		// trimmed text matches. No character may sit between the letters of group 2 and the digits
		// of group 3.
		if ( matcher.find() ) {
			// Caps the three groups at eight characters in total, not counting the separator.
			// "ABG-AB1234" has 3+2+4=9 and is rejected, while "ABG-AB123" has 8 and goes on.
			if ( matcher.group(1).length() + matcher.group(2).length() + matcher.group(3).length() > 8 ){
				return matchFound;
			}
			// A number such as "0123" is refused, so "B-AB0123" returns false while "B-AB1023"
			// goes on.
			if ( matcher.group(3).startsWith("0")) {
				return matchFound;
			}
			// Only group 1 is checked against the set; group 2 and the number are accepted as
			// anything the pattern allows. For "M-XY123" the groups are M, XY and 123, with total
			// length 6 and no leading zero, and M is in the set, so the result is true.
			matchFound = region_codes.contains( matcher.group(1) );
		}

		return matchFound;
	}
}
