/*
 * Turns a device's audio descriptors into a list of supported channel-count entries. Only
 * standard-1 descriptors of exactly three bytes are decoded, and those with format code 1 add
 * ArraysUtil.forChannelCount of their channel count. The TreeSet both drops duplicates and fixes
 * the order of the result.
 */
package app.input;

import android.media.AudioDescriptor;
import android.os.Build;

import app.audio.ChannelSortKey;
import app.collect.ImmutableList;
import app.media.ArraysUtil;
import app.media.MediaLog;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public abstract class AudioDescriptorUtil {
   public static ImmutableList toSupportedChannelCounts(List audioDescriptors) {
      // Below API 31, or with a null list, returns an empty list.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && audioDescriptors != null) {
         // The set orders by the reversed ChannelSortKey(0) comparison, so entries that compare
         // equal are kept once and the list comes out in descending key order.
         TreeSet supportedChannelCounts = new TreeSet((Comparator)Comparator.comparing(new ChannelSortKey(0)).reversed());

         for (AudioDescriptor audioDescriptor : (List<AudioDescriptor>)audioDescriptors) {
            if (audioDescriptor.getStandard() == 1) {
               byte[] bytes = audioDescriptor.getDescriptor();
               if (bytes.length != 3) {
                  StringBuilder message = new StringBuilder("Invalid SAD length: ");
                  message.append(bytes.length);
                  MediaLog.warn("AudioDescriptorUtil", message.toString());
               } else {
                  // First short audio descriptor byte: format code in bits 3-6, channel count minus one in bits 0-2.
                  byte sadByte = bytes[0];
                  // Example: a first byte of 0x0F gives channel count 7 + 1 = 8 and format (0x0F
                  // >> 3) & 15 = 1, so it is added.
                  int channelCount = (sadByte & 7) + 1;
                  int audioFormat = sadByte >> 3 & 15;
                  if (audioFormat == 1) {
                     supportedChannelCounts.add(ArraysUtil.forChannelCount(channelCount));
                  }
               }
            }
         }

         return ImmutableList.copyOf(supportedChannelCounts);
      } else {
         return ImmutableList.copyOf(java.util.Collections.emptyList());
      }
   }
}
