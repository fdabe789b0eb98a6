/*
 * Decides whether a value's text is a host name: either the literal "localhost" or a run of
 * dot-terminated labels ending in a final 2-6 letter label that must appear in a fixed lower-case
 * set of top-level domains. The text is trimmed and rejected early if it is empty or contains a
 * space. It is then matched in full against one static pattern, whose single capturing group holds
 * the final label. The pattern and the set are built once at class load and shared by every call,
 * and no instance state is kept.
 */
package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueBasedClassifier;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostNameClassifier implements ValueBasedClassifier {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each label before a dot must start with a letter and be followed by at least one more
	 * letter, digit or hyphen, so one-letter labels fail: "a.com" does not match, while "ab.com"
	 * does. The "localhost" branch is case-sensitive and has no dot, so "LOCALHOST" matches
	 * neither branch. Group 1 captures only the last label and is null when the "localhost" branch
	 * matched.
	 */
	private final static String REGEX = "^(?:(?:localhost)|(?:(?:(?:[a-zA-Z][a-zA-Z0-9\\-]+)(?:\\.|\\-*\\.))+([a-zA-Z]{2,6})))$";
	/**
	 * Compiled once and shared by all calls; each call creates its own Matcher, since a Matcher
	 * holds per-match state.
	 */
	private final static Pattern pattern = Pattern.compile( REGEX );

	// Known top-level domains, in lower case
	private static final Set<String> TLDs;
	static {
		// Entries must be lower case because lookup lower-cases group 1. An entry longer than six
		// characters, or one containing anything but letters, could never be reached, since the
		// pattern limits the final label to 2-6 letters.
		Set<String> temp = new HashSet<String>();
		temp.add("com");
		temp.add("org");
		temp.add("net");
		temp.add("int");
		temp.add("edu");
		temp.add("gov");
		temp.add("mil");
		temp.add("arpa");
		temp.add("ac");
		temp.add("ad");
		temp.add("ae");
		temp.add("af");
	    temp.add("ag");
	    temp.add("ai");
	    temp.add("al");
	    temp.add("am");
	    temp.add("an");
	    temp.add("ao");
	    temp.add("aq");
	    temp.add("ar");
	    temp.add("as");
	    temp.add("at");
	    temp.add("au");
	    temp.add("aw");
	    temp.add("ax");
	    temp.add("az");
	    temp.add("ba");
	    temp.add("bb");
	    temp.add("bd");
	    temp.add("be");
	    temp.add("bf");
	    temp.add("bg");
	    temp.add("bh");
	    temp.add("bi");
	    temp.add("bj");
	    temp.add("bm");
	    temp.add("bn");
	    temp.add("bo");
	    temp.add("bq");
	    temp.add("br");
	    temp.add("bs");
	    temp.add("bt");
	    temp.add("bv");
	    temp.add("bw");
	    temp.add("by");
	    temp.add("bz");
	    temp.add("ca");
	    temp.add("cc");
	    temp.add("cd");
	    temp.add("cf");
	    temp.add("cg");
	    temp.add("ch");
	    temp.add("ci");
	    temp.add("ck");
	    temp.add("cl");
	    temp.add("cm");
	    temp.add("cn");
	    temp.add("co");
	    temp.add("cr");
	    temp.add("cu");
	    temp.add("cv");
	    temp.add("cw");
	    temp.add("cx");
	    temp.add("cy");
	    temp.add("cz");
	    temp.add("de");
	    temp.add("dj");
	    temp.add("dk");
	    temp.add("dm");
	    temp.add("do");
	    temp.add("dz");
	    temp.add("ec");
	    temp.add("ee");
	    temp.add("eg");
	    temp.add("eh");
	    temp.add("er");
	    temp.add("es");
	    temp.add("et");
	    temp.add("eu");
	    temp.add("fi");
	    temp.add("fj");
	    temp.add("fk");
	    temp.add("fm");
	    temp.add("fo");
	    temp.add("fr");
	    temp.add("ga");
	    temp.add("gb");
	    temp.add("gd");
	    temp.add("ge");
	    temp.add("gf");
	    temp.add("gg");
	    temp.add("gh");
	    temp.add("gi");
	    temp.add("gl");
	    temp.add("gm");
	    temp.add("gn");
	    temp.add("gp");
	    temp.add("gq");
	    temp.add("gr");
	    temp.add("gs");
	    temp.add("gt");
	    temp.add("gu");
	    temp.add("gw");
	    temp.add("gy");
	    temp.add("hk");
	    temp.add("hm");
	    temp.add("hn");
	    temp.add("hr");
	    temp.add("ht");
	    temp.add("hu");
	    temp.add("id");
	    temp.add("ie");
	    temp.add("il");
	    temp.add("im");
	    temp.add("in");
	    temp.add("io");
	    temp.add("iq");
	    temp.add("ir");
	    temp.add("is");
	    temp.add("it");
	    temp.add("je");
	    temp.add("jm");
	    temp.add("jo");
	    temp.add("jp");
	    temp.add("ke");
	    temp.add("kg");
	    temp.add("kh");
	    temp.add("ki");
	    temp.add("km");
	    temp.add("kn");
	    temp.add("kp");
	    temp.add("kr");
	    temp.add("kw");
	    temp.add("ky");
	    temp.add("kz");
	    temp.add("la");
	    temp.add("lb");
	    temp.add("lc");
	    temp.add("li");
	    temp.add("lk");
	    temp.add("lr");
	    temp.add("ls");
	    temp.add("lt");
	    temp.add("lu");
	    temp.add("lv");
	    temp.add("ly");
	    temp.add("ma");
	    temp.add("mc");
	    temp.add("md");
	    temp.add("me");
	    temp.add("mg");
	    temp.add("mh");
	    temp.add("mk");
	    temp.add("ml");
	    temp.add("mm");
	    temp.add("mn");
	    temp.add("mo");
	    temp.add("mp");
	    temp.add("mq");
	    temp.add("mr");
	    temp.add("ms");
	    temp.add("mt");
	    temp.add("mu");
	    temp.add("mv");
	    temp.add("mw");
	    temp.add("mx");
	    temp.add("my");
	    temp.add("mz");
	    temp.add("na");
	    temp.add("nc");
	    temp.add("ne");
	    temp.add("nf");
	    temp.add("ng");
	    temp.add("ni");
	    temp.add("nl");
	    temp.add("no");
	    temp.add("np");
	    temp.add("nr");
	    temp.add("nu");
	    temp.add("nz");
	    temp.add("om");
	    temp.add("pa");
	    temp.add("pe");
	    temp.add("pf");
	    temp.add("pg");
	    temp.add("ph");
	    temp.add("pk");
	    temp.add("pl");
	    temp.add("pm");
	    temp.add("pn");
	    temp.add("pr");
	    temp.add("ps");
	    temp.add("pt");
	    temp.add("pw");
	    temp.add("py");
	    temp.add("qa");
	    temp.add("re");
	    temp.add("ro");
	    temp.add("rs");
	    temp.add("ru");
	    temp.add("rw");
	    temp.add("sa");
	    temp.add("sb");
	    temp.add("sc");
	    temp.add("sd");
	    temp.add("se");
	    temp.add("sg");
	    temp.add("sh");
	    temp.add("si");
	    temp.add("sj");
	    temp.add("sk");
	    temp.add("sl");
	    temp.add("sm");
	    temp.add("sn");
	    temp.add("so");
	    temp.add("sr");
	    temp.add("ss");
	    temp.add("st");
	    temp.add("su");
	    temp.add("sv");
	    temp.add("sx");
	    temp.add("sy");
	    temp.add("sz");
	    temp.add("tc");
	    temp.add("td");
	    temp.add("tf");
	    temp.add("tg");
	    temp.add("th");
	    temp.add("tj");
	    temp.add("tk");
	    temp.add("tl");
	    temp.add("tm");
	    temp.add("tn");
	    temp.add("to");
	    temp.add("tp");
	    temp.add("tr");
	    temp.add("tt");
	    temp.add("tv");
	    temp.add("tw");
	    temp.add("tz");
	    temp.add("ua");
	    temp.add("ug");
	    temp.add("uk");
	    temp.add("us");
	    temp.add("uy");
	    temp.add("uz");
	    temp.add("va");
	    temp.add("vc");
	    temp.add("ve");
	    temp.add("vg");
	    temp.add("vi");
	    temp.add("vn");
	    temp.add("vu");
	    temp.add("wf");
	    temp.add("ws");
	    temp.add("ye");
	    temp.add("yt");
	    temp.add("za");
	    temp.add("zm");
	    temp.add("zw");
	    temp.add("biz");
	    temp.add("top");
	    temp.add("web");
	    temp.add("xyz");
		// The local set has no other reference, so after wrapping the TLD list cannot change, and
		// any add or remove on the view throws UnsupportedOperationException.
		TLDs = Collections.unmodifiableSet( temp );
	}

	/**
	 * Checks whether the value looks like a host name, either
	 * localhost or a dotted name ending in a known top-level domain.
	 * @param value
	 * @return match
	 */
	@Override
	public boolean matchValue( Object value ) {

		// The default result is false, and every early exit returns it unchanged.
		boolean matchFound = false;
		if ( value == null ) return matchFound;
		// Unlike the licence plate check, the text keeps its case here; only the final label is
		// lower-cased further down, while the "localhost" branch still compares case-sensitively.
		String matchVal = value.toString().trim();
		if ( matchVal.length() == 0 ) return matchFound;
		// note there can not be any white space
		if ( -1 != matchVal.indexOf( ' ' ) ) return matchFound;
		// now check the pattern
		Matcher matcher = pattern.matcher( matchVal );
		// only be one group so one iteration
		if ( matcher.matches() ) {
			// use assert to call out assumption (disabled/enabled by default)
			assert( matcher.groupCount() == 1 );

			// localhost matches the pattern without a top-level domain group
			if ( matcher.group(1) == null ) {
				// The "localhost" branch is the only path that returns true without looking up the
				// TLD set.
				matchFound = true;
				return matchFound;
			}

			// make sure I use the correct case
			String tld = matcher.group(1).toLowerCase();

			// For "Mail.Host.DE" the labels "Mail." and "Host." match, and group 1 is "DE", which
			// lower-cases to "de"; that is in the set, so the result is true.
			// "host.example.abcdef" matches the pattern, but "abcdef" is not in the set, so the
			// result is false.
			matchFound = TLDs.contains(tld);
		}

		return matchFound;
	}

}
