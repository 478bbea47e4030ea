/*
 * Keeps each level's best times in memory and stores them as an XML string in the app's private
 * SharedPreferences. load parses the stored text with a SAX handler. If that gives no complete
 * document, it builds 30 default levels and saves them; otherwise it pads older data out to 30
 * levels. getRank and insertEntry search the level list by id and keep larger times first, while
 * getEntry and isSolved index by id minus one, so ids are expected to run 1..N in order. save
 * rebuilds the whole XML from memory and only works after load.
 */
package com.ralnonex.schubidx;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HighscoreStore {
	Context context;
	private Highscores highscores;
	/**
	 * Set only by load; save refuses to write while this is still null.
	 */
	String xmlData;
	boolean loaded;
	
	public class Entry {
		public String name;
		public int rank;
		public int minutes;
		public int seconds;
		
		Entry() {
		}
	}
	
	public class Level {
		public int id;
		public boolean solved;
		List<Entry> entries = new ArrayList<Entry>();   
		
		Level() {
			id = 0;
			solved = false;
		}
	}
	
	public class Highscores {
		public int version;
		List<Level> levels = new ArrayList<Level>();  
		
		Highscores() {
			version = 1;
		}
	}
	
	public class XmlParser {
		  /**
		   * IO, SAX and configuration exceptions are swallowed here, so a caller sees a failed
		   * parse only as getResult returning null.
		   */
		  public void parse(String source, HighscoreHandler handler) {
		    try {
		      SAXParserFactory spf = SAXParserFactory.newInstance();
		      // The handler matches localName, which only a namespace-aware parser fills in.
		      spf.setNamespaceAware(true);
		      SAXParser sp = spf.newSAXParser();
		      StringReader sr = new StringReader(source);
		      sp.parse(new InputSource(sr), handler);
		    } catch (IOException e) {
		    } catch (SAXException e) {
		    } catch (ParserConfigurationException e) {
		    }
		  }
	}
	
	/**
	 * Builds a Highscores tree during parsing: startElement creates the object for highscore,
	 * level or entry, and endElement stores leaf text and attaches finished children to their
	 * parent. A structural mismatch, such as a level closing without an open highscore or a second
	 * root, throws SAXException and stops the parse.
	 */
	public class HighscoreHandler extends DefaultHandler {
		private Highscores parsedRoot;
		private Highscores result;
		private Level currentLevel;
		private Entry currentEntry;
		private boolean done = false;
		private String text;
		
		HighscoreHandler() {
		}
		
	    public Highscores getResult() {
	        // Stays null until the root element has closed, so a parse stopped partway yields
	        // nothing even if part of the tree was built.
	        return done ? result : null;
	      }
		  @Override
		  public void startElement(String uri, String localName, String name,
		      Attributes attributes) {
			  if (localName.equals("highscore")) {
				  parsedRoot = new Highscores();
			  }
			  else if (localName.equals("level")) {
				  currentLevel = new Level();
			  }
			  else if (localName.equals("entry")) {
				  currentEntry = new Entry();
			  }
		  }
		  @Override
		  public void characters(char[] ch, int start, int length) {
			// Keeps only the latest chunk of text, which endElement then reads as the leaf value.
			text = new String(ch, start, length);			  
		  }
		  @Override
		  public void endElement(String uri, String localName, String name)
				  throws SAXException {
			  
			  if (localName.equals("highscore")) {
				  if (parsedRoot == null) {
					  throw new SAXException("");
				  } else if (result!=null) {
					  throw new SAXException("");
				  } else {
					  done = true;
					  result = parsedRoot;
					  parsedRoot = null;
				  }
			  } else if (localName.equals("version")) {
				  if (parsedRoot == null) {
					  throw new SAXException("");
				  }
				  parsedRoot.version = Integer.parseInt(text);
			  } else if (localName.equals("solved")) {
				  if (currentLevel == null) {
					  throw new SAXException("");
				  }
				  // A value other than 0 or 1 leaves the level's solved flag as it was.
				  int solved = Integer.parseInt(text);
				  if (solved == 0) {
					  currentLevel.solved = false;
				  } else if (solved == 1) {
					  currentLevel.solved = true;
				  }
			  } else if (localName.equals("level")) {
				  if (parsedRoot == null) {
					  throw new SAXException("");
				  }
				  parsedRoot.levels.add(currentLevel);
				  currentLevel = null;
			  } else if (localName.equals("id")) {
				  if (currentLevel == null) {
					  throw new SAXException("");
				  }
				  currentLevel.id = Integer.parseInt(text);
			  } else if (localName.equals("entry")) {
				  if (currentLevel == null) {
					  throw new SAXException("");
				  }
				  currentLevel.entries.add(currentEntry);
				  currentEntry = null;
			  } else if (localName.equals("rank")) {
				  if (currentEntry == null) {
					  throw new SAXException("");
				  }
				  currentEntry.rank = Integer.parseInt(text);
			  } else if (localName.equals("name")) {
				  if (currentEntry == null) {
					  throw new SAXException("");
				  }
				  currentEntry.name = new String(text);
			  } else if (localName.equals("time")) {
				  if (currentEntry == null) {
					  throw new SAXException("");
				  }
				  // Expects MM:SS. Text that does not split into two fields of two characters each
				  // is ignored and leaves 0:00, while non-digit characters stop the parse.
				  String[] fields = text.split(":");
				  if (fields.length != 2) {
				  } else if (fields[0].length() != 2 || fields[1].length() != 2) {
				  } else {
					  if (fields[0].charAt(0)<'0' || fields[0].charAt(0)>'9' || fields[0].charAt(1)<'0' || fields[0].charAt(1)>'9' ||
						  fields[1].charAt(0)<'0' || fields[1].charAt(0)>'9' || fields[1].charAt(1)<'0' || fields[1].charAt(1)>'9') {
						  throw new SAXException("");
					  }
					  
					currentEntry.minutes = 10 * (fields[0].charAt(0) - '0') + (fields[0].charAt(1) - '0');
					currentEntry.seconds = 10 * (fields[1].charAt(0) - '0') + (fields[1].charAt(1) - '0');
				    // Limits an entry to 180 seconds: "03:00" passes, and "03:01" (181) stops the
				    // parse.
				    if (currentEntry.minutes * 60 + currentEntry.seconds > 180) {
					  throw new SAXException("");
				    }
				  }

			  }
		  }	
	}
	
	HighscoreStore(Context context) {
		this.context = context;
		xmlData = null;
		loaded = true;
	}
	
	/**
	 * Builds 30 levels with ids 1 to 30. Each has three "SCH" entries at 00:00, ranked 1 to 3.
	 */
	private void createDefaultHighscores() {
		highscores = new Highscores();
		// Version 2 marks data that already has 30 levels, so padLevels leaves it alone.
		highscores.version = 2;
		for (int i = 0; i < 30; i++) {
			Level level = new Level();
			level.id = i + 1;
			level.solved = false;
			for (int j = 0; j < 3; j++) {
			    Entry entry = new Entry();
			    entry.name = new String("SCH");
			    entry.rank = j + 1;
			    entry.minutes = 0;
			    entry.seconds = 0;
			    level.entries.add(entry);
			}
			highscores.levels.add(level);
		}
	}
	
	/**
	 * Returns the 1-based position a time would take: the first entry with a smaller total of
	 * seconds, or 0 if it beats none or the level is not found. With entries 2:30, 1:45 and 0:50,
	 * a time of 2:00 (120 s) is not above 150 but is above 105, so the rank is 2.
	 */
	public int getRank(int levelId, int minutes, int seconds) {
		int rank = 0;
		//assume that highscores.levels list is ordered
		if (highscores != null) {
			int i = 0;
			int numLevels = highscores.levels.size();
			while (i<numLevels && highscores.levels.get(i).id < levelId) {
				i++;
			}
			if (highscores.levels.get(i).id==levelId) {
				List<Entry> levelEntries = highscores.levels.get(i).entries;
				int j = 0;
				int numEntries = levelEntries.size();
				boolean done = false;
				while (j<numEntries && done == false) {
					Entry entry = levelEntries.get(j);
					if (60*minutes+seconds > 60*entry.minutes+entry.seconds) {
						done = true;
						rank = j + 1;
					}
					j++;
				}
			}
		}
		return rank;
	}
	
	public Entry getEntry(int levelId, int rank) {
		// Indexes by position, relying on level ids 1..N and ranks 1..n matching list order.
		return highscores.levels.get(levelId - 1).entries.get(rank - 1);
	}
	
	public boolean isSolved(int levelId) {
		return highscores.levels.get(levelId - 1).solved;
	}
	
	/**
	 * Runs only when the data is not yet at version 2. It appends default levels up to 30, with
	 * ids continuing from the list size, and then marks version 2. For example, 25 levels get new
	 * levels with ids 26 to 30; data with 30 or more levels keeps its old version.
	 */
	public void padLevels() {
		if (highscores.version != 2) {
			int numLevels = highscores.levels.size();
			if (numLevels < 30) {
				for (int i = 0; i < 30 - numLevels; i++) {
					Level level = new Level();
					level.id = numLevels + i + 1;
					level.solved = false;
					
					for (int j = 0; j < 3; j++) {
					    Entry entry = new Entry();
					    entry.name = new String("SCH");
					    entry.rank = j + 1;
					    entry.minutes = 0;
					    entry.seconds = 0;
					    level.entries.add(entry);
					}
					highscores.levels.add(level);
				}
				highscores.version = 2;
			}
		}
	}
	
	/**
	 * Inserts the time before the first entry it beats and drops the last entry, so the level
	 * keeps its length; returns true only if an entry was inserted. The level is marked solved
	 * even when the time does not make the list.
	 */
	public boolean insertEntry(int levelId, String name, int minutes, int seconds) {
		//assume that highscores.levels list is ordered
		boolean replacingEntry = false;
		if (highscores != null) {
			int i = 0;
			int numLevels = highscores.levels.size();
			while (i<numLevels && highscores.levels.get(i).id < levelId) {
				i++;
			}
			if (highscores.levels.get(i).id==levelId) {
				//set solved flag irrespective of whether entry will be 
				//replaced in highscore list or not, if it WAS false till now
				if (highscores.levels.get(i).solved == false) {
					highscores.levels.get(i).solved = true;
				}
				List<Entry> levelEntries = highscores.levels.get(i).entries;
				int j = 0;
				int numEntries = levelEntries.size();
				boolean done = false;
				while (j<numEntries && done == false) {
					Entry entry = levelEntries.get(j);
					if (60*minutes+seconds > 60*entry.minutes+entry.seconds) {
						done = true;
						//create and insert a new entry at position j
						Entry newEntry = new Entry();
						newEntry.name = new String(name);
						newEntry.rank = j + 1;
						newEntry.minutes = minutes;
						newEntry.seconds = seconds;
						levelEntries.add(j, newEntry);
						//delete entry at the end
						levelEntries.remove(highscores.levels.get(i).entries.size()-1);
						replacingEntry = done;
					} else {
						j++;
					}
				}
				if (replacingEntry) {
					// Only entries after the new one move down a place, so only their stored rank
					// fields go up by one.
					for (int index = j+1; index < numEntries; index++) {
						levelEntries.get(index).rank++;
					}
				}
			}
		}
		return replacingEntry;
	}	
	
	public boolean load() {
		// Text that does not parse into a complete highscore document leads to the defaults
		// branch.
		SharedPreferences data = context.getSharedPreferences("SchubiData", Context.MODE_PRIVATE);
		xmlData = data.getString("highscorelist", "");
		HighscoreHandler handler = new HighscoreHandler();
		(new XmlParser()).parse(xmlData, handler);
        Highscores root = handler.getResult();
	      if (root != null) {
	    	  highscores = root;
	    	  padLevels();
	          return true;
	      } else {
	    	  createDefaultHighscores();
	    	  // The defaults are written back at once, so the next load finds a document it can
	    	  // parse; xmlData is already set here, so save goes ahead.
	    	  return save();
	      }
	}
	
	public boolean save() {
		if (xmlData == null || highscores == null) {
			return false;
		}
		StringBuilder xmlBuilder = new StringBuilder("<highscore>\n");
		xmlBuilder.append("<version>");
		xmlBuilder.append(highscores.version);
		xmlBuilder.append("</version>\n");
		for (int i = 0; i < highscores.levels.size(); i++) {
			xmlBuilder.append("<level>\n");
			xmlBuilder.append("<id>");
			// Ids and ranks are written from list positions, not from the stored fields.
			xmlBuilder.append(i + 1);
			xmlBuilder.append("</id>\n");
			xmlBuilder.append("<solved>");
			if (highscores.levels.get(i).solved) {
				xmlBuilder.append("1");
			} else {
				xmlBuilder.append("0");
			}
			xmlBuilder.append("</solved>\n");
			for (int j = 0; j < highscores.levels.get(i).entries.size(); j++) {
				Entry entry = highscores.levels.get(i).entries.get(j);
				xmlBuilder.append("<entry>\n");
				xmlBuilder.append("<rank>");
				xmlBuilder.append(j + 1);
				xmlBuilder.append("</rank>\n");
				xmlBuilder.append("<time>");
				// Locale.US keeps the two-digit fields in ASCII digits, which is what the handler
				// checks when it reads them back.
				xmlBuilder.append(String.format(Locale.US, "%02d", entry.minutes));
				xmlBuilder.append(":");
				xmlBuilder.append(String.format(Locale.US, "%02d", entry.seconds));
				xmlBuilder.append("</time>\n");
				xmlBuilder.append("<name>");
				xmlBuilder.append(entry.name);
				xmlBuilder.append("</name>\n");
				xmlBuilder.append("</entry>\n");
			}
			xmlBuilder.append("</level>\n");
		}
		xmlBuilder.append("</highscore>\n");
		SharedPreferences data = context.getSharedPreferences("SchubiData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putString("highscorelist", xmlBuilder.toString());
		// commit writes synchronously before save returns true.
		editor.commit();
		return true;
	}
}
