package com.synorel.sigilo.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 
 * General utility class for byte array operations
 * 
 * 
 */
public class ByteUtils {
  
  /**
   * Convert byte array to hex string
   * @param bytes toConvert
   * @return hexValue
   */
  public static String toHexString(byte[] bytes) {
    StringBuffer sb = new StringBuffer(bytes.length * 2);
    for(int i = 0; i < bytes.length; i++) {
      sb.append(toHex(bytes[i] >> 4));
      sb.append(toHex(bytes[i]));
      }
    return sb.toString();
  }
  
  /**
   * Convert the low nibble of a value to its hex character
   * @param nibble to convert
   * @return character value
   */
  private static char toHex(int nibble) {
      final char[] hexDigit = {
         '0', '1', '2', '3', '4', '5', '6', '7',
         '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
         };
      return hexDigit[nibble & 0xF];
   }
  
  private String convertHexArrayToString(String hex) {
    StringBuilder temp = new StringBuilder();

    //49204c6f7665204a617661 split into two characters 49, 20, 4c...
    for( int i=0; i < hex.length(); i+=2 ) {

        //grab the hex in pairs
        String output = hex.substring(i, (i + 2));
        //convert hex to decimal
        int decimal = Integer.parseInt(output, 16);
        //convert the decimal to character
        temp.append((char)decimal);          
    }
    return temp.toString();
  }

  public static String fromHexString(final String hex) {
    final StringBuilder sb = new StringBuilder();
    for (int i=0;i<hex.length();i+=2) {
        final String part = hex.substring(i,i+2);
        sb.append((char)Integer.parseInt(part, 16));
    }
    return sb.toString();
  }

  public static byte[] getBytes(Long uid) throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeLong(uid);
      return bos.toByteArray();
  }
  
  public static byte[] lsbFirstIntToBytes(int identifier)
  {
      byte[] temp = ByteBuffer.allocate(4).putInt(identifier).array();
      return new byte[]{temp[3], temp[2], temp[1]};
  }
  
  public static byte[] concatAll(byte[] first, byte[]... rest) {
    int totalLength = first.length;
    for (byte[] array : rest) {
        totalLength += array.length;
    }
    byte[] result = Arrays.copyOf(first, totalLength);
    int offset = first.length;
    for (byte[] array : rest) {
        System.arraycopy(array, 0, result, offset, array.length);
        offset += array.length;
    }
    return result;
  }
}
