/*
 * Builds Room's backtick-quoted per-table modification trigger name from a table name and a
 * trigger type.
 */
package app.input;

import kotlin.jvm.internal.Intrinsics;

/**
 * Utility class for generating Room table modification trigger names based on
 * a table name and trigger type.
 */
public abstract class TriggerNames {

   /**
    * Builds a trigger name based on the specified table name and trigger type.
    * The generated name is formatted as:
    * {@code `room_table_modification_trigger_<tableName>_<triggerType>`}.
    *
    * @param tableName The name of the table associated with the trigger.
    * @param triggerType The type of the trigger.
    * @return A formatted trigger name as a {@link String}.
    */
   public static String buildTriggerName(String tableName, String triggerType) {
      Intrinsics.checkNotNullParameter(tableName, "tableName");
      Intrinsics.checkNotNullParameter(triggerType, "triggerType");

      // For tableName user and triggerType INSERT this yields
      // `room_table_modification_trigger_user_INSERT`, with the backticks included so the name
      // reads as a quoted SQL identifier.
      return "`room_table_modification_trigger_" + tableName + '_' + triggerType + '`';
   }
}
