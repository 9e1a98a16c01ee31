/*
 * Parses a decoded JSON map into a RestrictionValue and returns null for rules that have already
 * expired or that use an unknown expiry mode. parseStringList trims string lists, drops blank
 * entries and removes duplicates. A source entry is kept only if it has a non-blank assistantId;
 * its name is trimmed and control characters are cleaned out of its message. Only
 * "until_user_release" without endsAt, and "timed" with a future endsAt, produce a value.
 */
package app.input;

import app.monitor.RestrictionSource2;
import app.monitor.RestrictionValue;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class RuleJsonParser {
   /**
    * A missing or non-list value gives an empty list. Non-string items, and strings that are blank
    * after trimming, are dropped, and distinct keeps the first copy of each value. Example: [" a",
    * "a", 3, " "] gives ["a"].
    */
   public static final List parseStringList(String key, Map json) {
      Object value = json.get(key);
      List result = null;
      Iterable items;
      if (value instanceof List) {
         items = (List)value;
      } else {
         items = null;
      }

      if (items != null) {
         ArrayList values = new ArrayList();
         for (Object item : items) {
            String it;
            if (item instanceof String) {
               it = (String)item;
            } else {
               it = null;
            }

            String trimmed;
            if (it == null || (trimmed = StringsKt.trim(it).toString()) == null || trimmed.length() <= 0) {
               trimmed = null;
            }

            if (trimmed != null) {
               values.add(trimmed);
            }
         }

         result = CollectionsKt.distinct(values);
      }

      if (result == null) {
         return CollectionsKt.emptyList();
      }

      return result;
   }

   public static RestrictionValue parseRule(Map json, long at) {
      Object modeValue = json.get("expiryMode");
      String mode;
      if (modeValue instanceof String) {
         mode = (String)modeValue;
      } else {
         mode = null;
      }

      if (mode == null) {
         // A missing or non-string expiryMode counts as "timed".
         mode = "timed";
      }

      Object endsValue = json.get("endsAt");
      Number ends;
      if (endsValue instanceof Number) {
         ends = (Number)endsValue;
      } else {
         ends = null;
      }

      Long milli;
      if (ends != null) {
         // Fractional numbers are truncated by longValue, so 1.9 becomes 1.
         milli = ends.longValue();
      } else {
         milli = null;
      }

      List assistantIds = parseStringList("assistantIds", json);
      List assistantName = parseStringList("assistantNames", json);
      Object sourcesValue = json.get("sources");
      Iterable ruleSource;
      if (sourcesValue instanceof List) {
         ruleSource = (List)sourcesValue;
      } else {
         ruleSource = null;
      }

      List sources;
      if (ruleSource != null) {
         ArrayList parsed = new ArrayList();
         sources = parsed;
         // Non-map entries, and maps whose assistantId is missing, not a string or blank after
         // trimming, are skipped without error.
         for (Object root : ruleSource) {
            Map entry;
            if (root instanceof Map) {
               entry = (Map)root;
            } else {
               entry = null;
            }

            RestrictionSource2 source = null;
            if (entry != null) {
               Object idValue = entry.get("assistantId");
               String src;
               if (idValue instanceof String) {
                  src = (String)idValue;
               } else {
                  src = null;
               }

               String id = null;
               if (src != null) {
                  id = StringsKt.trim(src).toString();
                  if (id != null && id.length() <= 0) {
                     id = null;
                  }
               }

               if (id != null) {
                  Object nameValue = entry.get("assistantName");
                  String free;
                  if (nameValue instanceof String) {
                     free = (String)nameValue;
                  } else {
                     free = null;
                  }

                  String name;
                  if (free != null) {
                     name = StringsKt.trim(free).toString();
                  } else {
                     name = null;
                  }

                  if (name == null) {
                     // A missing or non-string name becomes an empty string; a name that is
                     // present is trimmed and kept even when it ends up blank.
                     name = "";
                  }

                  Object messageValue = entry.get("message");
                  String rawMessage;
                  if (messageValue instanceof String) {
                     rawMessage = (String)messageValue;
                  } else {
                     rawMessage = null;
                  }

                  String msg;
                  if (rawMessage != null) {
                     // Control characters become spaces and line breaks are normalized to \n.
                     Pattern pattern = Pattern.compile("[\\x00-\\x08\\x0b\\x0c\\x0e-\\x1f\\x7f]");
                     // Tab, \n and \r lie outside this character class, so they survive this step
                     // for the line-break handling that follows.
                     String cleaned = pattern.matcher(rawMessage).replaceAll(" ");
                     // \r\n is replaced before a lone \r, so a CRLF pair becomes one \n rather
                     // than two.
                     msg = StringsKt.trim(StringsKt.replace(StringsKt.replace(cleaned, "\r\n", "\n", false), "\r", "\n", false)).toString();
                     if (msg == null || msg.length() <= 0) {
                        msg = null;
                     }
                  } else {
                     msg = null;
                  }

                  Object sourceModeValue = entry.get("expiryMode");
                  String sourceMode = sourceModeValue instanceof String ? (String)sourceModeValue : null;
                  Object sourceEndsValue = entry.get("endsAt");
                  Number sourceEnds;
                  if (sourceEndsValue instanceof Number) {
                     sourceEnds = (Number)sourceEndsValue;
                  } else {
                     sourceEnds = null;
                  }

                  Long sourceEndsAt = sourceEnds != null ? Long.valueOf(sourceEnds.longValue()) : null;
                  // The source keeps its own expiryMode and endsAt exactly as given, without the
                  // defaulting and expiry checks that the rule itself goes through.
                  source = new RestrictionSource2(id, name, msg, sourceMode, sourceEndsAt);
               }
            }

            if (source != null) {
               parsed.add(source);
            }
         }
      } else {
         sources = null;
      }

      if (sources == null) {
         sources = CollectionsKt.emptyList();
      }

      // The test reads the raw endsAt key, so any non-null endsAt, even a non-number such as a
      // string, rules out this branch.
      if (mode.equals("until_user_release") && json.get("endsAt") == null) {
         return new RestrictionValue(mode, null, assistantIds, assistantName, sources);
      } else {
         // Example: with at = 1000, a timed rule with endsAt 500 or 1000 returns null and one with
         // endsAt 1500 is kept; any other mode returns null.
         return mode.equals("timed") && milli != null && milli > at ? new RestrictionValue(mode, milli, assistantIds, assistantName, sources) : null;
      }
   }
}
