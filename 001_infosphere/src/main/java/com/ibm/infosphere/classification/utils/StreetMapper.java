package com.ibm.infosphere.classification.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Singleton holding three fixed word lists used to classify single address tokens: street
 * suffixes, unit designators and compass directions. Every check is an exact, case-sensitive
 * membership test. All entries are lowercase with no surrounding spaces, so callers must normalise
 * a token first: "ave" hits, while "Ave" and " ave" both miss.
 */
public final class StreetMapper {
	
	/**
	 * The singleton instance.
	 */
	public static final StreetMapper INSTANCE = new StreetMapper();

	private final Set<String> commonlyusedSuffix;
	private final Set<String> unitdesignators;
	private final Set<String> geographicdirections;
	
	/**
	 * The three builders read no fields, so the order of these calls does not matter. Because the
	 * results go into final fields, any thread that reaches the sets through INSTANCE sees them
	 * fully populated.
	 */
	private StreetMapper(){
		commonlyusedSuffix = this.createStreetSuffixSet();
		geographicdirections = this.createGeographicDirectionsSet();
		unitdesignators = this.createUnitDesignatorsSet();
	}
	
	/**
	 * Full words are listed beside their abbreviations. A trailing period matches only where the
	 * dotted form is listed, which here is "ste." alone, so "apt." misses. "key", "trailer" and
	 * "trlr" are also in the suffix set, so such a token passes both checks and the caller decides
	 * which classification wins.
	 */
	private Set<String> createUnitDesignatorsSet(){
		Set<String> unitdesignators = new HashSet<String>();
		unitdesignators.add("apartment");
		unitdesignators.add("apt");
		unitdesignators.add("basement");
		unitdesignators.add("bsmt");
		unitdesignators.add("building");
		unitdesignators.add("bldg");
		unitdesignators.add("department");
		unitdesignators.add("dept");
		unitdesignators.add("floor");
		unitdesignators.add("fl");
		unitdesignators.add("front");
		unitdesignators.add("frnt");
		unitdesignators.add("hanger");
		unitdesignators.add("hngr");
		unitdesignators.add("key");
		unitdesignators.add("lobby");
		unitdesignators.add("lbby");
		unitdesignators.add("lot");
		unitdesignators.add("lower");
		unitdesignators.add("office");
		unitdesignators.add("ofc");
		unitdesignators.add("penthouse");
		unitdesignators.add("ph");
		unitdesignators.add("pier");
		unitdesignators.add("rear");
		unitdesignators.add("room");
		unitdesignators.add("rm");
		unitdesignators.add("side");
		unitdesignators.add("slip");
		unitdesignators.add("space");
		unitdesignators.add("spc");
		unitdesignators.add("stop");
		unitdesignators.add("suite");
		unitdesignators.add("ste");
		unitdesignators.add("ste.");
		unitdesignators.add("trailer");
		unitdesignators.add("trlr");
		unitdesignators.add("unit");
		unitdesignators.add("upper");
		unitdesignators.add("uppr");
		// The wrapper blocks add and remove through the stored reference. Lookups behave as on the
		// plain set.
		unitdesignators = Collections
				.unmodifiableSet(unitdesignators);
		return unitdesignators;
	}
	
	/**
	 * Single-letter directions match with or without a trailing period ("n", "n."). Two-letter
	 * forms are listed only without one, so "ne." misses. This set is returned unwrapped; it stays
	 * fixed only because nothing in this class writes to it after construction.
	 */
	private Set<String> createGeographicDirectionsSet(){
		Set<String> geographicdirections = new HashSet<String>();
		geographicdirections.add("north");
		geographicdirections.add("n");
		geographicdirections.add("n.");
		geographicdirections.add("south");
		geographicdirections.add("s");
		geographicdirections.add("s.");
		geographicdirections.add("west");
		geographicdirections.add("w");
		geographicdirections.add("w.");
		geographicdirections.add("east");
		geographicdirections.add("e");
		geographicdirections.add("e.");
		geographicdirections.add("northeast");
		geographicdirections.add("ne");
		geographicdirections.add("southeast");
		geographicdirections.add("se");
		geographicdirections.add("northwest");
		geographicdirections.add("nw");
		geographicdirections.add("southwest");
		geographicdirections.add("sw");
		return geographicdirections;
	}

	/**
	 * Each trailing comment names the standard abbreviation the form belongs to. The set stores
	 * only the form itself, so a lookup reports membership and gives no way back to that
	 * abbreviation. Entries without a comment behave the same. Like the direction set, this one is
	 * returned unwrapped and stays fixed only because nothing writes to it after construction.
	 */
	private Set<String> createStreetSuffixSet() {
		Set<String> commonlyusedSuffix = new HashSet<String>();

		commonlyusedSuffix.add("alley"); // ALY
		commonlyusedSuffix.add("allee."); // ALY
		commonlyusedSuffix.add("ally"); // ALY
		commonlyusedSuffix.add("aly"); // ALY
		commonlyusedSuffix.add("anex"); // ANX
		commonlyusedSuffix.add("annex"); // ANX
		commonlyusedSuffix.add("annx"); // ANX
		commonlyusedSuffix.add("anx"); // ANX
		commonlyusedSuffix.add("arcade"); // ARC
		commonlyusedSuffix.add("arc"); // ARC
		commonlyusedSuffix.add("avenue"); // AVE
		commonlyusedSuffix.add("av"); // AVE
		commonlyusedSuffix.add("ave."); // AVE
		commonlyusedSuffix.add("ave"); // AVE
		commonlyusedSuffix.add("aven"); // AVE
		commonlyusedSuffix.add("avenu"); // AVE
		commonlyusedSuffix.add("avn"); // AVE
		commonlyusedSuffix.add("avnue"); // AVE
		commonlyusedSuffix.add("bayou"); // BYU
		commonlyusedSuffix.add("bayoo"); // BYU
		commonlyusedSuffix.add("byu"); // BYU
		commonlyusedSuffix.add("beach"); // BCH
		commonlyusedSuffix.add("bch"); // BCH
		commonlyusedSuffix.add("bend"); // BND
		commonlyusedSuffix.add("bnd"); // BND
		commonlyusedSuffix.add("bluff"); // BLF
		commonlyusedSuffix.add("blf"); // BLF
		commonlyusedSuffix.add("bluf"); // BLF
		commonlyusedSuffix.add("bluffs"); // BLF
		commonlyusedSuffix.add("blfs"); // BLF
		commonlyusedSuffix.add("bottom"); // BTM
		commonlyusedSuffix.add("bot"); // BTM
		commonlyusedSuffix.add("btm"); // BTM
		commonlyusedSuffix.add("bottm"); // BTM
		// "bl" is accepted as a boulevard form alongside the spelled and dotted variants.
		commonlyusedSuffix.add("bl"); // BLVD
		commonlyusedSuffix.add("blvd."); // BLVD
		commonlyusedSuffix.add("boulevard"); // BLVD
		commonlyusedSuffix.add("blvd"); // BLVD
		commonlyusedSuffix.add("boul"); // BLVD
		commonlyusedSuffix.add("boulv"); // BLVD
		commonlyusedSuffix.add("branch"); // BR
		commonlyusedSuffix.add("br"); // BR
		commonlyusedSuffix.add("brnch"); // BR
		commonlyusedSuffix.add("bridge"); // BRG
		commonlyusedSuffix.add("brg"); // BRG
		commonlyusedSuffix.add("brdge"); // BRG
		commonlyusedSuffix.add("brook"); // BRK
		commonlyusedSuffix.add("brk"); // BRK
		commonlyusedSuffix.add("brooks"); // BRKS
		commonlyusedSuffix.add("brks"); // BRKS
		commonlyusedSuffix.add("burg"); // BG
		commonlyusedSuffix.add("burgs"); // BGS
		commonlyusedSuffix.add("bgs"); // BGS
		commonlyusedSuffix.add("bypass"); // BYP
		commonlyusedSuffix.add("byp"); // BYP
		commonlyusedSuffix.add("bypa"); // BYP
		commonlyusedSuffix.add("bypas"); // BYP
		commonlyusedSuffix.add("byps"); // BYP
		commonlyusedSuffix.add("broadway");
		commonlyusedSuffix.add("camp"); // CP
		commonlyusedSuffix.add("cp"); // CP
		commonlyusedSuffix.add("cmp"); // CP
		commonlyusedSuffix.add("canyon"); // CYN
		commonlyusedSuffix.add("canyn"); // CYN
		commonlyusedSuffix.add("cyn"); // CYN
		commonlyusedSuffix.add("cnyn"); // CYN
		commonlyusedSuffix.add("cape"); // CPE
		commonlyusedSuffix.add("cpe"); // CPE
		commonlyusedSuffix.add("causeway"); // CSWY
		commonlyusedSuffix.add("cswy"); // CSWY
		commonlyusedSuffix.add("causwa"); // CSWY
		commonlyusedSuffix.add("center"); // CTR
		commonlyusedSuffix.add("cen"); // CTR
		commonlyusedSuffix.add("ctr"); // CTR
		commonlyusedSuffix.add("cent"); // CTR
		commonlyusedSuffix.add("centr"); // CTR
		commonlyusedSuffix.add("centre"); // CTR
		commonlyusedSuffix.add("cnter"); // CTR
		commonlyusedSuffix.add("cntr"); // CTR
		commonlyusedSuffix.add("centers"); // CTRS
		commonlyusedSuffix.add("ctrs"); // CTRS
		commonlyusedSuffix.add("circle"); // CIR
		commonlyusedSuffix.add("cir"); // CIR
		commonlyusedSuffix.add("circ"); // CIR
		commonlyusedSuffix.add("circl"); // CIR
		commonlyusedSuffix.add("crcl"); // CIR
		commonlyusedSuffix.add("crcle"); // CIR
		commonlyusedSuffix.add("circles"); // CIRS
		commonlyusedSuffix.add("cirs"); // CIRS
		commonlyusedSuffix.add("cliff"); // CLF
		commonlyusedSuffix.add("clf"); // CLF
		commonlyusedSuffix.add("clfs"); // CLFS
		commonlyusedSuffix.add("cliffs"); // CLFS
		commonlyusedSuffix.add("club"); // CLB
		commonlyusedSuffix.add("clb"); // CLB
		commonlyusedSuffix.add("common"); // CMN
		commonlyusedSuffix.add("commons"); // CMNS
		commonlyusedSuffix.add("cmn"); // CMN
		commonlyusedSuffix.add("cmns"); // CMNS
		commonlyusedSuffix.add("corner"); // COR
		commonlyusedSuffix.add("cor"); // COR
		commonlyusedSuffix.add("corners"); // CORS
		commonlyusedSuffix.add("cors"); // CORS
		commonlyusedSuffix.add("course"); // CRSE
		commonlyusedSuffix.add("crse"); // CRSE
		commonlyusedSuffix.add("court"); // CT
		commonlyusedSuffix.add("ct"); // CT
		// Dotted forms such as "ct." are separate entries. Removing one makes the dotted token
		// stop matching even though the undotted form remains.
		commonlyusedSuffix.add("ct."); // CT
		commonlyusedSuffix.add("courts"); // CTS
		commonlyusedSuffix.add("cts"); // CTS
		commonlyusedSuffix.add("cove"); // CV
		commonlyusedSuffix.add("cv"); // CV
		commonlyusedSuffix.add("coves"); // CVS
		commonlyusedSuffix.add("cvs"); // CVS
		commonlyusedSuffix.add("creek"); // CRK
		commonlyusedSuffix.add("crk"); // CRK
		commonlyusedSuffix.add("crescent"); // CRES
		commonlyusedSuffix.add("cres"); // CRES
		commonlyusedSuffix.add("crsent"); // CRES
		commonlyusedSuffix.add("crsnt"); // CRES
		commonlyusedSuffix.add("crest"); // CRST
		commonlyusedSuffix.add("crst"); // CRST
		commonlyusedSuffix.add("crossing"); // XING
		commonlyusedSuffix.add("crssng"); // XING
		commonlyusedSuffix.add("xing"); // XING
		commonlyusedSuffix.add("crossroad"); // N/A
		commonlyusedSuffix.add("crossroads");
		commonlyusedSuffix.add("xrd"); // N/A
		commonlyusedSuffix.add("xrds"); // N/A
		commonlyusedSuffix.add("curve"); 
		commonlyusedSuffix.add("curv"); // CURV
		commonlyusedSuffix.add("dale"); // DL
		commonlyusedSuffix.add("dl"); // DL
		commonlyusedSuffix.add("dam"); // DM
		commonlyusedSuffix.add("dm"); // DM
		commonlyusedSuffix.add("divide"); // DV
		commonlyusedSuffix.add("div"); // DV
		commonlyusedSuffix.add("dv"); // DV
		commonlyusedSuffix.add("dvd"); // DV
		commonlyusedSuffix.add("drive"); // DR
		commonlyusedSuffix.add("dr."); // DR
		commonlyusedSuffix.add("dr"); // DR
		commonlyusedSuffix.add("drv."); // DR
		commonlyusedSuffix.add("driv"); // DR
		commonlyusedSuffix.add("drives"); // DRS
		commonlyusedSuffix.add("drv"); // DRS
		commonlyusedSuffix.add("drs"); // DRS
		commonlyusedSuffix.add("estate"); // EST
		commonlyusedSuffix.add("est"); // EST
		commonlyusedSuffix.add("estates"); // ESTS
		commonlyusedSuffix.add("ests"); // ESTS
		commonlyusedSuffix.add("expressway"); // EXPY
		commonlyusedSuffix.add("exp"); // EXPY
		commonlyusedSuffix.add("expr"); // EXPY
		commonlyusedSuffix.add("express"); // EXPY
		commonlyusedSuffix.add("expw"); // EXPY
		commonlyusedSuffix.add("expy"); // EXPY
		commonlyusedSuffix.add("expy."); // EXPY
		commonlyusedSuffix.add("extension"); // EXT
		commonlyusedSuffix.add("ext"); // EXT
		commonlyusedSuffix.add("ext."); // EXT
		commonlyusedSuffix.add("extn"); // EXT
		commonlyusedSuffix.add("extnsn"); // EXT
		commonlyusedSuffix.add("extensions"); // EXTS
		commonlyusedSuffix.add("exts"); // EXTS
		commonlyusedSuffix.add("fall"); // FALL 
		commonlyusedSuffix.add("falls"); // FALL 
		commonlyusedSuffix.add("fls");//FALL
		commonlyusedSuffix.add("ferry"); // FRRY
		commonlyusedSuffix.add("frry"); // FRRY
		commonlyusedSuffix.add("fry"); // FRRY
		commonlyusedSuffix.add("field");// FIELDS
		commonlyusedSuffix.add("fields");// FIELDS
		commonlyusedSuffix.add("fld");// FIELDS
		commonlyusedSuffix.add("flds");// FIELDS
		commonlyusedSuffix.add("flat"); // FLT
		commonlyusedSuffix.add("flt"); // FLT
		commonlyusedSuffix.add("flats"); // FLT
		commonlyusedSuffix.add("flts"); // FLT
		commonlyusedSuffix.add("ford"); // FORDS
		commonlyusedSuffix.add("frd"); // FORDS
		commonlyusedSuffix.add("fords"); // FORDS
		commonlyusedSuffix.add("frds"); // FORDS
		commonlyusedSuffix.add("forest"); // FORST
		commonlyusedSuffix.add("forests"); // FORST
		commonlyusedSuffix.add("frst"); // FORST
		commonlyusedSuffix.add("forge"); // FORG
		commonlyusedSuffix.add("forg"); // FORG
		commonlyusedSuffix.add("frg"); // FORG
		commonlyusedSuffix.add("forges"); // FRGS
		commonlyusedSuffix.add("frgs"); // FRGS
		commonlyusedSuffix.add("fork");//FORK
		commonlyusedSuffix.add("frk");//FORK
		commonlyusedSuffix.add("forks");//FORKS
		commonlyusedSuffix.add("frks");//FORKS
		commonlyusedSuffix.add("fort");//FT
		commonlyusedSuffix.add("frt");//FT
		commonlyusedSuffix.add("ft");//FT
		commonlyusedSuffix.add("freeway");//FWY
		commonlyusedSuffix.add("freewy");//FWY
		commonlyusedSuffix.add("frway");//FWY
		commonlyusedSuffix.add("frwy");//FWY
		commonlyusedSuffix.add("fwy");//FWY
		commonlyusedSuffix.add("garden");//GDN
		commonlyusedSuffix.add("grden");//GDN
		commonlyusedSuffix.add("grdn");//GDN
		commonlyusedSuffix.add("gdn");//GDN
		commonlyusedSuffix.add("gardens");//GDNS
		commonlyusedSuffix.add("gdns");//GDNS
		commonlyusedSuffix.add("grdns");//GDNS
		commonlyusedSuffix.add("gateway");//GTWY
		commonlyusedSuffix.add("gatewy");//GTWY
		commonlyusedSuffix.add("gatway");//GTWY
		commonlyusedSuffix.add("gtway");//GTWY
		commonlyusedSuffix.add("gtwy");//GTWY
		commonlyusedSuffix.add("glen");//GLN
		commonlyusedSuffix.add("gln");//GLN
		commonlyusedSuffix.add("glens");//GLNS
		commonlyusedSuffix.add("glns");//GLNS
		commonlyusedSuffix.add("green");//GRN
		commonlyusedSuffix.add("grn");//GRN
		commonlyusedSuffix.add("greens");//GRNS
		commonlyusedSuffix.add("grns");//GRNS
		commonlyusedSuffix.add("grove");//GRV
		commonlyusedSuffix.add("grov");//GRV
		commonlyusedSuffix.add("grv");//GRV
		commonlyusedSuffix.add("groves");//GRVS
		commonlyusedSuffix.add("grvs");//GRVS
		commonlyusedSuffix.add("harbor");//HBR
		commonlyusedSuffix.add("harb");//HBR
		commonlyusedSuffix.add("harbr");//HBR
		commonlyusedSuffix.add("hbr");//HBR
		commonlyusedSuffix.add("hrbor");//HBR
		commonlyusedSuffix.add("harbors");//HBRS
		commonlyusedSuffix.add("hbrs");//HBRS
		commonlyusedSuffix.add("haven");//HVN
		commonlyusedSuffix.add("hvn");//HVN
		commonlyusedSuffix.add("heights");//HTS
		commonlyusedSuffix.add("ht");//HTS
		commonlyusedSuffix.add("hts");//HTS
		commonlyusedSuffix.add("highway");//HWY
		commonlyusedSuffix.add("highwy");//HWY
		commonlyusedSuffix.add("hiway");//HWY
		commonlyusedSuffix.add("hiwy");//HWY
		commonlyusedSuffix.add("hway");//HWY
		commonlyusedSuffix.add("hwy");//HWY
		commonlyusedSuffix.add("hill");//HL
		commonlyusedSuffix.add("hl");//HL
		commonlyusedSuffix.add("hills");//HLS
		commonlyusedSuffix.add("hls");//HLS
		commonlyusedSuffix.add("hollow");//HOLW
		commonlyusedSuffix.add("hllw");//HOLW
		commonlyusedSuffix.add("hollows");//HOLWS
		commonlyusedSuffix.add("holw");//HOLWS
		commonlyusedSuffix.add("holws");//HOLWS
		commonlyusedSuffix.add("inlet");//INLT
		commonlyusedSuffix.add("inlt");//INLT
		commonlyusedSuffix.add("island");//IS
		// "is" is also an ordinary English word, so a caller that tests every token of a free-text
		// line will see it reported as a suffix. Short entries such as "un", "st" and "dr" have
		// the same effect.
		commonlyusedSuffix.add("is");//IS
		commonlyusedSuffix.add("islnd");//IS
		commonlyusedSuffix.add("islands");//ISS
		commonlyusedSuffix.add("islnds");//ISS
		commonlyusedSuffix.add("iss");//ISS
		commonlyusedSuffix.add("isle");//ISLE
		commonlyusedSuffix.add("isles");//ISLE
		commonlyusedSuffix.add("junction");//JCT
		commonlyusedSuffix.add("jct");//JCT
		commonlyusedSuffix.add("jction");//JCT
		commonlyusedSuffix.add("jctn");//JCT
		commonlyusedSuffix.add("junctn");//JCT
		commonlyusedSuffix.add("juncton");//JCT
		commonlyusedSuffix.add("junctions");//JCTS
		commonlyusedSuffix.add("jctns");//JCTS
		commonlyusedSuffix.add("jcts");//JCTS
		commonlyusedSuffix.add("key");//KEY
		commonlyusedSuffix.add("ky");//KEY
		commonlyusedSuffix.add("keys");//KEYS
		commonlyusedSuffix.add("kys");//KEYS
		commonlyusedSuffix.add("knoll");//KNL
		commonlyusedSuffix.add("knl");//KNL
		commonlyusedSuffix.add("knol");//KNL
		commonlyusedSuffix.add("knls");//KNLS
		commonlyusedSuffix.add("knolls");//KNLS
		commonlyusedSuffix.add("lake");//LK
		commonlyusedSuffix.add("lk");//LK
		commonlyusedSuffix.add("lks");//LKS
		commonlyusedSuffix.add("lakes");//LKS
		commonlyusedSuffix.add("land");//LAND
		commonlyusedSuffix.add("landing");//LNDG
		commonlyusedSuffix.add("lndg");//LNDG
		commonlyusedSuffix.add("lndng");//LNDG
		commonlyusedSuffix.add("lane");//LN
		commonlyusedSuffix.add("ln");//LN
		commonlyusedSuffix.add("ln.");//LN
		commonlyusedSuffix.add("light");//LGT
		commonlyusedSuffix.add("lights");//LGTS
		commonlyusedSuffix.add("lgts");//LGTS
		commonlyusedSuffix.add("lgt");//LGT
		commonlyusedSuffix.add("loaf");//LF
		commonlyusedSuffix.add("lf");//LF
		commonlyusedSuffix.add("lock");//LCK
		commonlyusedSuffix.add("lck");//LCK
		commonlyusedSuffix.add("locks");//LCKS
		commonlyusedSuffix.add("lcks");//LCKS
		commonlyusedSuffix.add("lodge");//LDG
		commonlyusedSuffix.add("ldg");//LDG
		commonlyusedSuffix.add("ldge");//LDG
		commonlyusedSuffix.add("lodg");//LDG
		commonlyusedSuffix.add("loop");//LOOP
		commonlyusedSuffix.add("loops");//LOOP
		commonlyusedSuffix.add("mall");//MALL
		commonlyusedSuffix.add("manor");//MNR
		commonlyusedSuffix.add("manors");//MNRS
		commonlyusedSuffix.add("mnr");//MNR
		commonlyusedSuffix.add("mnrs");//MNRS
		commonlyusedSuffix.add("meadow");//MDW
		commonlyusedSuffix.add("mdw");//MDW
		commonlyusedSuffix.add("meadows");//MDWS
		commonlyusedSuffix.add("mdws");//MDWS
		commonlyusedSuffix.add("medows");//MDWS
		commonlyusedSuffix.add("mews");//MDWS
		commonlyusedSuffix.add("mill");//MLS
		commonlyusedSuffix.add("mills");//MLS
		commonlyusedSuffix.add("mission");//MSN
		commonlyusedSuffix.add("missn");//MSN
		commonlyusedSuffix.add("mssn");//MSN
		commonlyusedSuffix.add("msn");//MSN
		commonlyusedSuffix.add("motorway");//MTWY
		commonlyusedSuffix.add("mtwy");//MTWY
		commonlyusedSuffix.add("mount");//MT
		commonlyusedSuffix.add("mnt");//MT
		commonlyusedSuffix.add("mt");//MT
		// A repeated add such as this second "mount" returns false and leaves the set unchanged.
		// The same holds for the second "summit" and "spgs" below, so deleting one copy of a
		// duplicate does not remove the word.
		commonlyusedSuffix.add("mount");//MT
		commonlyusedSuffix.add("mountain");//MTN
		commonlyusedSuffix.add("mntain");//MTN
		commonlyusedSuffix.add("mntn");//MTN
		commonlyusedSuffix.add("mountin");//MTN
		commonlyusedSuffix.add("mtin");//MTN
		commonlyusedSuffix.add("mtn");//MTN
		commonlyusedSuffix.add("mtns");//MTNS
		commonlyusedSuffix.add("mountains");//MTNS
		commonlyusedSuffix.add("neck");//NCK
		commonlyusedSuffix.add("nck");//NCK
		commonlyusedSuffix.add("orchard");//ORCH
		commonlyusedSuffix.add("orch");//ORCH
		commonlyusedSuffix.add("orchrd");//ORCH
		commonlyusedSuffix.add("oval");//OVL
		commonlyusedSuffix.add("ovl");//OVL
		commonlyusedSuffix.add("overpass");//OPAS
		commonlyusedSuffix.add("opas");//OPAS
		commonlyusedSuffix.add("park");//PARK
		commonlyusedSuffix.add("prk");//PARK
		commonlyusedSuffix.add("parks");//PARK
		commonlyusedSuffix.add("parkway");//PKWY
		commonlyusedSuffix.add("parkwy");//PKWY
		commonlyusedSuffix.add("pkway");//PKWY
		commonlyusedSuffix.add("pkwy");//PKWY
		commonlyusedSuffix.add("pky");//PKWY
		commonlyusedSuffix.add("parkways");//PKWY
		commonlyusedSuffix.add("pkwys");//PKWY
		commonlyusedSuffix.add("pass");//PASS
		commonlyusedSuffix.add("passage");//PSGE
		commonlyusedSuffix.add("psge");//PSGE
		commonlyusedSuffix.add("path");//PATH
		commonlyusedSuffix.add("paths");//PATH
		commonlyusedSuffix.add("pike");//PIKE
		commonlyusedSuffix.add("pikes");//PIKE
		commonlyusedSuffix.add("pine");//PNE
		commonlyusedSuffix.add("pines");//PNES
		commonlyusedSuffix.add("pne");//PNE
		commonlyusedSuffix.add("pnes");//PNES
		commonlyusedSuffix.add("place");//PL
		commonlyusedSuffix.add("pl");//PL
		commonlyusedSuffix.add("pl.");//PL
		commonlyusedSuffix.add("plain");//PLN
		commonlyusedSuffix.add("pln");//PLN
		commonlyusedSuffix.add("plains");//PLNS
		commonlyusedSuffix.add("plns");//PLNS
		commonlyusedSuffix.add("plaza");//PLZ
		commonlyusedSuffix.add("plz");//PLZ
		commonlyusedSuffix.add("plza");//PLZ
		commonlyusedSuffix.add("point");//PT
		commonlyusedSuffix.add("points");//PTS
		commonlyusedSuffix.add("pt");//PT
		commonlyusedSuffix.add("pts");//PTS
		commonlyusedSuffix.add("port");//PRT
		commonlyusedSuffix.add("prt");//PRT
		commonlyusedSuffix.add("ports");//PRTS
		commonlyusedSuffix.add("prts");//PRTS
		commonlyusedSuffix.add("prairie");//PR
		commonlyusedSuffix.add("pr");//PR
		commonlyusedSuffix.add("prr");//PR
		commonlyusedSuffix.add("radial");//RAD
		commonlyusedSuffix.add("rad");//RAD
		commonlyusedSuffix.add("radiel");//RAD
		commonlyusedSuffix.add("radl");//RAD
		commonlyusedSuffix.add("ramp");//RAMP
		commonlyusedSuffix.add("ranch");//RNCH
		commonlyusedSuffix.add("ranches");//RNCHS
		commonlyusedSuffix.add("rnch");//RNCH
		commonlyusedSuffix.add("rnchs");//RNCHS
		commonlyusedSuffix.add("rapid");//RPD
		commonlyusedSuffix.add("rpd");//RPD
		commonlyusedSuffix.add("rpds");//RPDS
		commonlyusedSuffix.add("rest");//RST
		commonlyusedSuffix.add("rst");//RST
		commonlyusedSuffix.add("ridge");//RDG
		commonlyusedSuffix.add("rdg");//RDG
		commonlyusedSuffix.add("rdge");//RDG
		commonlyusedSuffix.add("ridges");//RDGS
		commonlyusedSuffix.add("rdgs");//RDGS
		commonlyusedSuffix.add("river");//RIV
		commonlyusedSuffix.add("riv");//RIV
		commonlyusedSuffix.add("rvr");//RIV
		commonlyusedSuffix.add("rivr");//RIV
		commonlyusedSuffix.add("road");//RD
		commonlyusedSuffix.add("rd");//RD
		commonlyusedSuffix.add("roads");//RDS
		commonlyusedSuffix.add("rds");//RDS
		commonlyusedSuffix.add("rd.");//RD
		commonlyusedSuffix.add("rds.");//RD
		commonlyusedSuffix.add("route");//RTE
		commonlyusedSuffix.add("rte");//RTE
		commonlyusedSuffix.add("row");//ROW
		commonlyusedSuffix.add("rue");//RUE
		commonlyusedSuffix.add("run");//RUN
		commonlyusedSuffix.add("shl");//SHL
		commonlyusedSuffix.add("shoal");//SHL
		commonlyusedSuffix.add("shls");//SHLS
		commonlyusedSuffix.add("shoals");//SHLS
		commonlyusedSuffix.add("shore");//SHR
		commonlyusedSuffix.add("shoar");//SHR
		commonlyusedSuffix.add("shr");//SHR
		commonlyusedSuffix.add("shoars");//SHRS
		commonlyusedSuffix.add("shores");//SHRS
		commonlyusedSuffix.add("shrs");//SHRS
		commonlyusedSuffix.add("skyway");//SKWY
		commonlyusedSuffix.add("skwy");//SKWY
		commonlyusedSuffix.add("spring");//SPG
		commonlyusedSuffix.add("spg");//SPG
		commonlyusedSuffix.add("spng");//SPG
		commonlyusedSuffix.add("sprng");//SPG
		commonlyusedSuffix.add("spgs");//SPGS
		commonlyusedSuffix.add("spngs");//SPGS
		commonlyusedSuffix.add("springs");//SPGS
		commonlyusedSuffix.add("sprngs");//SPGS
		commonlyusedSuffix.add("spgs");//SPGS
		commonlyusedSuffix.add("spur");//SPUR
		commonlyusedSuffix.add("spurs");//SPUR
		commonlyusedSuffix.add("square");//SQ
		commonlyusedSuffix.add("sq");//SQ
		commonlyusedSuffix.add("sq.");//SQ
		commonlyusedSuffix.add("sqr");//SQ
		commonlyusedSuffix.add("sqre");//SQ
		commonlyusedSuffix.add("squ");//SQ
		commonlyusedSuffix.add("sqrs");//SQS
		commonlyusedSuffix.add("squares");//SQS
		commonlyusedSuffix.add("sqs");//SQS
		commonlyusedSuffix.add("sta");//STA
		commonlyusedSuffix.add("station");//STA
		commonlyusedSuffix.add("statn");//STA
		commonlyusedSuffix.add("stn");//STA
		commonlyusedSuffix.add("stra");//STRA N/A
		commonlyusedSuffix.add("strav");//STRA
		commonlyusedSuffix.add("straven");//STRA
		commonlyusedSuffix.add("stravenue");//STRA
		commonlyusedSuffix.add("stravn");//STRA
		commonlyusedSuffix.add("strvn");//STRA
		commonlyusedSuffix.add("strvnue");//STRA
		commonlyusedSuffix.add("stream");//STRM
		commonlyusedSuffix.add("streme");//STRM
		commonlyusedSuffix.add("strm");//STRM
		commonlyusedSuffix.add("street");//ST
		commonlyusedSuffix.add("st.");//ST
		commonlyusedSuffix.add("st");//ST
		commonlyusedSuffix.add("streets");//STS
		commonlyusedSuffix.add("strt");//ST
		commonlyusedSuffix.add("str");//ST
		commonlyusedSuffix.add("sts");//STS
		commonlyusedSuffix.add("sts.");//ST
		commonlyusedSuffix.add("summit");//SMT
		commonlyusedSuffix.add("smt");//SMT
		commonlyusedSuffix.add("sumit");//SMT
		commonlyusedSuffix.add("sumitt");//SMT
		commonlyusedSuffix.add("summit");//SMT
		commonlyusedSuffix.add("ter");//TER
		commonlyusedSuffix.add("terr");//TER
		commonlyusedSuffix.add("terrace");//TER
		commonlyusedSuffix.add("throughway");//TRWY
		commonlyusedSuffix.add("trwy");//TRWY
		commonlyusedSuffix.add("trace");//TRCE
		commonlyusedSuffix.add("traces");//TRCE
		commonlyusedSuffix.add("trce");//TRCE
		commonlyusedSuffix.add("track");//TRAK
		commonlyusedSuffix.add("tracks");//TRAK
		commonlyusedSuffix.add("trak");//TRAK
		commonlyusedSuffix.add("trk");//TRAK
		commonlyusedSuffix.add("trks");//TRAK
		commonlyusedSuffix.add("trafficway");//TRFY
		commonlyusedSuffix.add("trfy");//TRFY
		commonlyusedSuffix.add("trail");//TRL
		commonlyusedSuffix.add("trails");//TRL
		commonlyusedSuffix.add("trl");//TRL
		commonlyusedSuffix.add("trls");//TRL
		// "trailer" and "trlr" also appear among the unit designators, so these tokens satisfy
		// both checkIfValidSuffix and checkIfValidUnitDesignator.
		commonlyusedSuffix.add("trailer");//TRLR
		commonlyusedSuffix.add("trlr");//TRLR
		commonlyusedSuffix.add("trlrs");//TRLRS
		commonlyusedSuffix.add("tunnel");//TUNL
		commonlyusedSuffix.add("tunel");//TUNL
		commonlyusedSuffix.add("tunl");//TUNL
		commonlyusedSuffix.add("tunls");//TUNL
		commonlyusedSuffix.add("tunnels");//TUNL
		commonlyusedSuffix.add("tunnl");//TUNL
		commonlyusedSuffix.add("trnpk");//TPKE
		commonlyusedSuffix.add("turnpike");//TPKE
		commonlyusedSuffix.add("turnpk");//TPKE
		commonlyusedSuffix.add("tpke");//TPKE
		commonlyusedSuffix.add("underpass");//UPAS
		commonlyusedSuffix.add("upas");//UPAS
		commonlyusedSuffix.add("union");//UN
		commonlyusedSuffix.add("un");//UN
		commonlyusedSuffix.add("unions");//UNS
		commonlyusedSuffix.add("uns");//UNS
		commonlyusedSuffix.add("valley");//VLY
		commonlyusedSuffix.add("vally");//VLY
		commonlyusedSuffix.add("vlly");//VLY
		commonlyusedSuffix.add("vly");//VLY
		commonlyusedSuffix.add("valleys");//VLYS
		commonlyusedSuffix.add("vlys");//VLYS
		commonlyusedSuffix.add("viaduct");//VIA
		commonlyusedSuffix.add("vdct");//VIA
		commonlyusedSuffix.add("via");//VIA
		commonlyusedSuffix.add("viadct");//VIA
		commonlyusedSuffix.add("view");//VW
		commonlyusedSuffix.add("vw");//VW
		commonlyusedSuffix.add("views");//VWS
		commonlyusedSuffix.add("vws");//VWS
		commonlyusedSuffix.add("village");//VLG
		commonlyusedSuffix.add("vill");//VLG
		commonlyusedSuffix.add("villag");//VLG
		commonlyusedSuffix.add("villg");//VLG
		commonlyusedSuffix.add("villiage");//VLG
		commonlyusedSuffix.add("vlg");//VLG
		commonlyusedSuffix.add("villages");//VLGS
		commonlyusedSuffix.add("vlgs");//VLGS
		commonlyusedSuffix.add("ville");//VL
		commonlyusedSuffix.add("vl");//VL
		commonlyusedSuffix.add("vista");//VIS
		commonlyusedSuffix.add("vis");//VIS
		commonlyusedSuffix.add("vist");//VIS
		commonlyusedSuffix.add("vst");//VIS
		commonlyusedSuffix.add("vsta");//VIS
		commonlyusedSuffix.add("walk");//WALK
		commonlyusedSuffix.add("walks");//WALK
		commonlyusedSuffix.add("wall");//WALL
		commonlyusedSuffix.add("way");//WAY
		commonlyusedSuffix.add("wy");//WAY
		commonlyusedSuffix.add("wy.");//WAY
		commonlyusedSuffix.add("ways");//WAY
		commonlyusedSuffix.add("well");//WL
		commonlyusedSuffix.add("wells");//WLS
		commonlyusedSuffix.add("wl");//WL
		commonlyusedSuffix.add("wls");//WLS

		return commonlyusedSuffix;
	}
	
	/**
	 * TRUE only for an exact listed form, for example "st." or "street", but not "St." or "street
	 * ". A null input gives FALSE because no null element is ever added. The primitive result of
	 * contains is boxed, so the returned Boolean is never null.
	 */
	public Boolean checkIfValidSuffix(final String input){
		return commonlyusedSuffix.contains(input);
	}
	
	/**
	 * Same exact-match rule as the suffix check, applied to the unmodifiable designator set. A
	 * null input gives FALSE.
	 */
	public Boolean checkIfValidUnitDesignator(final String input){
		return unitdesignators.contains(input);
	}
	
	/**
	 * Same exact-match rule, applied to the direction set. For example "n." gives TRUE and "ne."
	 * gives FALSE. A null input gives FALSE.
	 */
	public Boolean checkIfValidGeography(final String input){
		return geographicdirections.contains(input);
	}
	

}
