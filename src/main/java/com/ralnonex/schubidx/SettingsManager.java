/*
 * Keeps the game's current settings and persists them as a small XML string in the private
 * SharedPreferences file SchubiData under the key options. loadSettings reads that string and runs
 * it through XmlParser with a SettingsHandler. It then derives the speed and volume values from
 * the parsed indexes and adopts the result, or falls back to defaults and writes those back. Other
 * classes read and write settings through copies made by the synchronized copySettingsTo and
 * applySettings. saveSettings writes only after loadSettings has run, because it needs
 * savedOptions to be non-null.
 */
package com.ralnonex.schubidx;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsManager {
	/**
	 * Lookup tables indexed by the stored indexes; the parser accepts rotation indexes 0 to 19 and
	 * volume indexes 0 to 11, matching the 20 and 12 entries here.
	 */
	public static final int[] rotationSpeeds = new int[] {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
	};
	public static final float[] sfxVolumes = new float[] {
		0.0f, 0.05f, 0.10f, 0.20f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 1.0f
	};
	public static final float[] musicVolumes = new float[] {
		0.0f, 0.05f, 0.10f, 0.20f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 1.0f
	};

	/**
	 * Raw XML last read by loadSettings; it is null until then, and while it is null saveSettings
	 * writes nothing.
	 */
	String savedOptions;
	boolean loaded;
	private Settings settings;

	private Context context;

	SettingsManager(Context context) {
		this.context = context;
		settings = new Settings();

		savedOptions = null;
		
		loaded = true;
	}

	public synchronized void copySettingsTo(Settings settings) {
		settings.copyFrom(this.settings);
	}
	
	public boolean loadSettings() {
		boolean ok = true;
		SettingsHandler handler = new SettingsHandler();
		XmlParser parser = new XmlParser();
		SharedPreferences prefs;
		Settings parsed;

		prefs = context.getSharedPreferences("SchubiData", Context.MODE_PRIVATE);
		savedOptions = prefs.getString("options", "");
		parser.parse(savedOptions, handler);

		// getParsed returns null unless a settings element was opened and closed, so a missing or
		// broken stored string takes the defaults branch.
		parsed = handler.getParsed();

		// Loading succeeds if XML file contained a valid settings section
		if (parsed != null) {
			// Derived fields are recomputed from the indexes rather than stored. Example: index 14
			// gives speed 15 and volume index 2 gives level 0.10, while index 0 also marks that
			// channel muted.
			parsed.rotationSpeed = rotationSpeeds[parsed.rotationSpeedIndex];
			parsed.sfxLevel = sfxVolumes[parsed.sfxVolumeIndex];
			parsed.musicLevel = musicVolumes[parsed.musicVolumeIndex];
			parsed.sfxMuted = (parsed.sfxVolumeIndex == 0);
			parsed.musicMuted = (parsed.musicVolumeIndex == 0);

			// If settings file version < 3, reset rotation speed
			if (parsed.version < 3) {
				parsed.version = 3;
				// Older data gets rotation index 14, which is speed 15, and is rewritten at
				// version 3 right away, so the reset happens only once.
				parsed.rotationSpeedIndex = 14;
				parsed.rotationSpeed = rotationSpeeds[parsed.rotationSpeedIndex];
				settings = parsed;
				ok = saveSettings();
			} else {
				settings = parsed;
			}
		} else {
			// Failed load, generate new settings file
			settings.resetDefaults();
			ok = saveSettings();
		}
		return ok;
	}

	public synchronized void applySettings(Settings settings) {
		this.settings.copyFrom(settings);
	}

	public boolean saveSettings() {
		boolean ok = false;
		StringBuilder options = null;
		SharedPreferences.Editor editor;
	
		if (savedOptions != null && settings != null) {
			// Writes the same tag layout that SettingsHandler reads, with throttle as 1 or 0, and
			// commits it synchronously; levels and muted flags are not stored because loading
			// derives them.
			options = new StringBuilder("<settings>\n");
			options.append("<version>").append(settings.version).append("</version>\n");
			options.append("<rotationspeed>").append(settings.rotationSpeedIndex).append("</rotationspeed>\n");
			options.append("<sfxvolume>").append(settings.sfxVolumeIndex).append("</sfxvolume>\n");
			options.append("<musicvolume>").append(settings.musicVolumeIndex).append("</musicvolume>\n");
			options.append("<throttle>");
			if (settings.throttleEnabled)
				options.append("1");
			else
				options.append("0");
			options.append("</throttle>\n");
			options.append("<tune>").append(settings.tuneIndex).append("</tune>\n");
			options.append("<steeringtype>").append(settings.steeringType).append("</steeringtype>\n");
			options.append("</settings>\n");
			editor = context.getSharedPreferences("SchubiData", Context.MODE_PRIVATE).edit();
			editor.putString("options", options.toString());
			editor.commit();
			ok = true;
		}

		return ok;
	}

	public class XmlParser {
		public void parse(String toParse, SettingsHandler handler) {
			SAXParserFactory spf;
			SAXParser sp;
		
			try {
				spf = SAXParserFactory.newInstance();
				// The handler matches localName, which only a namespace-aware parser fills in.
				spf.setNamespaceAware(true);
				sp = spf.newSAXParser();
				StringReader sreader = new StringReader(toParse);
				InputSource is = new InputSource(sreader);
				// Parse errors are swallowed, so the handler keeps whatever it finished before the
				// failure.
				sp.parse(is, handler);
			} catch (IOException e) {
				// Ignore invalid settings files
			} catch (SAXException e) {
				// Ignore invalid settings files
			} catch (ParserConfigurationException e) {
				// Ignore invalid settings files
			}
		}
	}

	/**
	 * Builds one Settings from SAX callbacks: startElement creates it, endElement fills fields
	 * from the element text, and the closing settings tag publishes it for getParsed.
	 */
	public class SettingsHandler extends DefaultHandler {
		private boolean hasParsed;
		private Settings current;
		private Settings parsed;
		private String text;
	
		SettingsHandler() {
			super();
			hasParsed = false;
		}
		
		public Settings getParsed() {
			return hasParsed ? parsed : null;
		}
	
		@Override
		public void characters(char[] ch, int start, int length) {
			// Keeps only the latest text chunk, so each field uses the text delivered just before
			// its end tag.
			text = new String(ch, start, length);
		}
	
		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			// Any field tag outside a settings element throws, which stops the whole parse.
			if (localName.equals("settings")) {
				if (current == null)
					throw new SAXException("");
				hasParsed = true;
				parsed = current;
				current = null;
			} else if (localName.equals("version")) {
				if (current == null)
					throw new SAXException("");
				current.version = Integer.parseInt(text);
			} else if (localName.equals("rotationspeed")) {
				if (current == null)
					throw new SAXException("");
				// Out-of-range values are ignored, so the field keeps the default set by the
				// Settings constructor; example: sfxvolume 15 leaves index 2.
				int rotationSpeedIndex = Integer.parseInt(text);
				// Valid rotation speed
				if (rotationSpeedIndex >= 0 && rotationSpeedIndex < 20)
					current.rotationSpeedIndex = rotationSpeedIndex;
			} else if (localName.equals("sfxvolume")) {
				if (current == null)
					throw new SAXException("");
				int sfxVolumeLevel = Integer.parseInt(text);
				// Valid volume level
				if (sfxVolumeLevel >= 0 && sfxVolumeLevel < 12) {
					current.sfxVolumeIndex = sfxVolumeLevel;
				}
			} else if (localName.equals("musicvolume")) {
				if (current == null)
					throw new SAXException("");
				int musicVolumeLevel = Integer.parseInt(text);
				// Valid volume level
				if (musicVolumeLevel >= 0 && musicVolumeLevel < 12) {
					current.musicVolumeIndex = musicVolumeLevel;
				}
			} else if (localName.equals("throttle")) {
				if (current == null)
					throw new SAXException("");
				int throttleSetting = Integer.parseInt(text);
				if (throttleSetting == 0)
					current.throttleEnabled = false;
				else if (throttleSetting == 1)
					current.throttleEnabled = true;
			} else if (localName.equals("tune")) {
				if (current == null)
					throw new SAXException("");
				// Tune accepts 0 to 3 and steering type 0 to 4; other numbers keep the defaults 0
				// and 2.
				int tuneSetting = Integer.parseInt(text);
				if (tuneSetting == 0)
					current.tuneIndex = 0;
				else if (tuneSetting == 1)
					current.tuneIndex = 1;
				else if (tuneSetting == 2)
					current.tuneIndex = 2;
				else if (tuneSetting == 3)
					current.tuneIndex = 3;
			} else if (localName.equals("steeringtype")) {
				if (current == null)
					throw new SAXException("");
				int steeringType = Integer.parseInt(text);
				if (steeringType == 0)
					current.steeringType = 0;
				else if (steeringType == 1)
					current.steeringType = 1;
				else if (steeringType == 2)
					current.steeringType = 2;
				else if (steeringType == 3)
					current.steeringType = 3;
				else if (steeringType == 4)
					current.steeringType = 4;
			}
		}
	
		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) {
			if (localName.equals("settings")) {
				// A fresh Settings starts from defaults, so tags missing from the stored text keep
				// default values.
				current = new Settings();
			}
		}
	}

	public class Settings {
		public int version;

		public int rotationSpeedIndex;
		public int rotationSpeed;

		public int sfxVolumeIndex;
		public int musicVolumeIndex;
		public float sfxLevel;
		public float musicLevel;
		public boolean sfxMuted;
		public boolean musicMuted;

		public boolean throttleEnabled;
		public int tuneIndex;
		public int steeringType;

		public Settings() {
			resetDefaults();
		}
		
		/**
		 * Keeps each derived value equal to its table entry: speed index 14 is 15 and volume index
		 * 2 is 0.10.
		 */
		public void resetDefaults() {
			rotationSpeed = rotationSpeeds[14];
			sfxLevel = sfxVolumes[2];
			musicLevel = musicVolumes[2];
			sfxMuted = false;
			musicMuted = false;
			version = 3;
			rotationSpeedIndex = 14;
			sfxVolumeIndex = 2;
			musicVolumeIndex = 2;
			throttleEnabled = false;
			tuneIndex = 0;
			steeringType = 2;
		}

		/**
		 * Copies every field, indexes and derived values alike; all are primitives, so later
		 * changes to either object do not affect the other.
		 */
		public void copyFrom(Settings settings) {
			this.version = settings.version;
			this.rotationSpeed = settings.rotationSpeed;
			this.sfxLevel = settings.sfxLevel;
			this.musicLevel = settings.musicLevel;
			this.sfxMuted = settings.sfxMuted;
			this.musicMuted = settings.musicMuted;
			this.rotationSpeedIndex = settings.rotationSpeedIndex;
			this.sfxVolumeIndex = settings.sfxVolumeIndex;
			this.musicVolumeIndex = settings.musicVolumeIndex;
			this.throttleEnabled = settings.throttleEnabled;
			this.tuneIndex = settings.tuneIndex;
			this.steeringType = settings.steeringType;
		}
	};
}
