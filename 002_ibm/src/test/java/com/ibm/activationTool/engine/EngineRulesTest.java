/*
 * These tests call the engine classes directly, without the launcher. ActivationEngineXMLPasrer
 * turns engine XML into PricedFeature objects with ${...} placeholders filled in.
 * Identifier.getIndetifier picks an identifier from a key file's identifier string, and
 * ActivationKitValidator refuses kits. The validator test first resets the host and binds
 * VariableManagerProxy to a new InstallerProxy. It also sets $INSTALLER_LAUNCH_DIR$ to the
 * temporary folder, where the last kit is then named only by its file name.
 */
package com.ibm.activationTool.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.activationTool.ia.ActivationKitValidator;
import com.ibm.infosphere.install.util.variable.VariableManagerProxy;
import com.zerog.ia.api.pub.HostProxy;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the activation jobs rest on: reading the engine XML, recognising a key file by its
 * identifier, and the checks that refuse an activation kit.
 */
public class EngineRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parserBuildsFeaturesAndPutsInTheValuesThatAreSet() throws Exception {
		// f1 has one key file, two files, two activation commands and one deactivation command; f2
		// has no content at all.
		String xml = "<activationEngine><pricedFeature id='f1' name='Feature one'>"
				+ "<keyFile name='k.key' location='${ACTIVATION_KIT}/keys' identifier='size=7'/>"
				+ "<file name='k.key' location='${INSTALLATION_DIR}/lib'/><file name='b' location='${ACTIVATION_TOOL}'/>"
				+ "<activation><command type='copy' source='a' target='b'/><command type='exists' target='b'/></activation>"
				+ "<deactivation><command type='delete' target='b'/></deactivation>"
				+ "</pricedFeature><pricedFeature id='f2' name='Two'/></activationEngine>";
		ActivationEngineXMLPasrer parser = new ActivationEngineXMLPasrer(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// The values are set after the parser is built, yet the getters return them filled in:
		// /tmp/kit with /keys gives /tmp/kit/keys.
		parser.setINSTALLATION_DIR_VALUE("/opt/product");
		parser.setACTVIATION_KIT_VALUE("/tmp/kit");
		PricedFeature f1 = parser.getPricedFeatures().get(0);
		assertEquals("f1", f1.getId());
		assertEquals("Feature one", f1.getName());
		assertEquals("/tmp/kit/keys", f1.getKeyFile().get("location"));
		assertEquals("size=7", f1.getKeyFile().get("identifier"));
		assertEquals("/opt/product/lib", f1.getFiles().get(0).getLocation());
		// No value is set for ACTIVATION_TOOL, so that placeholder is returned as written.
		assertEquals("${ACTIVATION_TOOL}", f1.getFiles().get(1).getLocation());
		assertEquals(2, f1.getActivationCommands().size());
		assertEquals(1, f1.getDeactivationCommands().size());
		// The XML has no validator element, so that list is empty rather than null.
		assertEquals(0, f1.getValidatorCommands().size());
		assertEquals(2, parser.getPricedFeatures().size());
		// Malformed XML yields an empty feature list instead of an exception.
		assertEquals(0, new ActivationEngineXMLPasrer(new ByteArrayInputStream("<broken".getBytes("UTF-8")))
				.getPricedFeatures().size());
	}

	@Test
	public void shippedEngineXmlNamesFeaturesWithAKnownIdentifier() {
		// engine.xml is read from the classpath; every feature must name a size identifier and at
		// least one file.
		ActivationEngineXMLPasrer parser = new ActivationEngineXMLPasrer(
				ClassLoader.getSystemResourceAsStream("com/ibm/activationTool/engine.xml"));
		assertFalse(parser.getPricedFeatures().isEmpty());
		for (PricedFeature feature : parser.getPricedFeatures()) {
			assertTrue(Identifier.getIndetifier(feature.getKeyFile().get("identifier")) instanceof SizeIdentifier);
			assertFalse(feature.getFiles().isEmpty());
		}
	}

	/**
	 * A key-file map with the identifier, location and name entries the parser fills in.
	 */
	private static Map<String, String> keyFile(String identifier, String location, String name) {
		Map<String, String> key = new HashMap<String, String>();
		key.put("identifier", identifier);
		key.put("location", location);
		key.put("name", name);
		return key;
	}

	@Test
	public void sizeIdentifierMatchesOnlyAFileOfTheExpectedSize() throws Exception {
		File dir = tmp.newFolder("dir");
		// The key file holds 7 bytes. size=7 matches, while size=8 in the map fails even though
		// the identifier came from "size=7", so the expected size is read from the map.
		Files.write(new File(dir, "k").toPath(), "1234567".getBytes("UTF-8"));
		Identifier identifier = Identifier.getIndetifier("size=7");
		assertTrue(identifier.identify(keyFile("size=7", dir.getPath(), "k")));
		assertFalse(identifier.identify(keyFile("size=8", dir.getPath(), "k")));
		assertFalse(identifier.identify(keyFile("size=7", dir.getPath(), "missing")));
		// No identifier exists for a checksum string, so null is returned.
		assertNull(Identifier.getIndetifier("checksum=1"));

		// a location that is an archive is unpacked, looked into and its copy removed
		File jar = tmp.newFile("k.jar");
		// The jar holds one entry k of 7 bytes, and its path is given as the location.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("k"));
		zip.write("1234567".getBytes("UTF-8"));
		zip.close();
		assertTrue(identifier.identify(keyFile("size=7", jar.getPath(), "k")));
	}

	@Test
	public void kitChecksRefuseMissingBrokenAndFeaturelessKits() throws Exception {
		HostProxy.resetHost();
		VariableManagerProxy.getInstance(new InstallerProxy());
		VariableManagerProxy.getInstance().setVar("$INSTALLER_LAUNCH_DIR$", tmp.getRoot().getPath());
		ActivationKitValidator validator = ActivationKitValidator.getInstance();

		// A kit file that is missing, and a null location, are both refused.
		assertFalse(validator.validate("missing.jar"));
		assertFalse(validator.validate(null));

		File broken = tmp.newFile("broken.jar");
		Files.write(broken.toPath(), "not an archive".getBytes("UTF-8"));
		assertFalse(validator.validate(broken.getPath()));

		// a valid archive whose key file has another size than the engine expects
		File kit = tmp.newFile("other.jar");
		// notice.txt sits under LA/, and runtime.key holds 9 bytes ("too short").
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kit));
		zip.putNextEntry(new ZipEntry("LA/notice.txt"));
		zip.write("terms".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("runtime.key"));
		zip.write("too short".getBytes("UTF-8"));
		zip.close();
		assertFalse(validator.validate(kit.getName()));
		// A refused kit leaves no feature id behind.
		assertNull(HostProxy.getVariables().get("OPERATION_FEATURE_ID"));
	}
}
