/*
 * Checks a scanned code's payload against a checksum built from the code text, its reverse and two
 * entries of a fixed ten-entry key table, and also holds Adler-32, RC4 and percent-encoding
 * helpers. parseCode or parseCodeValue must run first, since they store the payload and the two
 * key indices that verifyCode and checkCode read. Those methods set expected to the XOR of four
 * Adler-32 sums and report "MATCH!" when its decimal form equals the payload without its last two
 * digits.
 */
package fi.elratix.upcode;

public class CodeVerifier
{
	
	/**
	 * Input with its first character removed. Its last two characters are the key indices, and the
	 * rest is the expected checksum in decimal.
	 */
	String payload;
	int firstIndex;
	int secondIndex;
    long expected;

	/**
	 * Returns a 32-bit Adler-32 with the sum b in the high 16 bits and a in the low 16. Each char
	 * is added as its full UTF-16 value, not as bytes. For "a": a=1+97=98 and b=98, giving
	 * (98<<16)|98 = 6422626.
	 */
	public static long adler32( String s ) 
	    {
      // similar to the reference Adler-32 algorithm, but the inner loop defers
      // all the modulos and uses two running sums, normalizing after each
      // chunk of at most 5550 characters
      long a = 1L;            
      long b = 0L;            
      final long MOD_ADLER = 65521;  

      long chunkCount = s.length();
      int sIx = 0;
      while ( chunkCount != 0 )
	      {
        long thisChunkSize = ( chunkCount > 5550 ) ? 5550 : chunkCount;
        chunkCount -= thisChunkSize; // count down how many are left to do
        while ( thisChunkSize != 0 )
	        {
          a += s.charAt( sIx++ );
          b += a;
          thisChunkSize--;
	        }
        // normalize after each chunk
        a = ( a & 0xffffL ) + 15 * ( a >> 16 );
        // Folding keeps the value unchanged mod 65521 while shrinking it: 65536 leaves remainder
        // 15 mod 65521, so high*65536+low and high*15+low are equal mod 65521.
        b = ( b & 0xffffL ) + 15 * ( b >> 16 );
	      }
      // fold b once more before the final subtract
      b = ( b & 0xffffL ) + 15 * ( b >> 16 );

      if ( a >= MOD_ADLER ) a -= MOD_ADLER; // conditional subtract
      if ( b >= MOD_ADLER ) b -= MOD_ADLER; // conditional subtract
      return (b << 16 ) | a;
	    }

	    ///<summary>RC4 cryptographic function.</summary>
	    ///<param name="data">The data to encrypt.</param>
	    ///<param name="key">The encryption key.</param>
	    ///<returns>The encrypted data.</returns>
	    static byte[] rc4Crypt(String data, String key)
	    {
		
		// state array and key stream
			int[] s = new int[257];
			int[] k = new int[257];
		    int i; int j; int m; int n; byte b; char t;

		    for (i = 0; i < 256; i++)
		    {
		        s[i] = (i);
		    }

		    // prep key
		    if (key.length() > 0)
		    {
		        j = 0;
		        for (i = 0; i < 256; i++)
		        {
		            if (j == key.length())
		            {
		                j = 0; 
		            }

		            // Key chars repeat cyclically to fill all 256 slots, so key "abc" gives
		            // a,b,c,a,b,c and so on.
		            k[i] = (key.charAt(j));
		            j++;
		        }
		    }

		    // scramble S based on K
		    j = 0;
		    for(i = 0; i < 256; i++)
		    {		    	
		        j = (j + s[i] + k[i]) % 256;
		        t = (char) s[i];
		        s[i] = s[j];
		        s[j] = t;
		    }

		    b = 0;

		    byte retval[] = new byte[data.length()];

		    n = m = 0;
		    for (i = 0; i < data.length(); i++)
		    {
		        n++;
		        n %= 256;
		        m = (m + s[n]) % 256;
		        
		        t = (char) s[n];
		        s[n] = s[m];
		        s[m] = t;
		        
		        // Only the low 8 bits of each data char are used, and the output has exactly one
		        // byte per char.
		        b = (byte) data.charAt(i);
		        // After the swap, t holds the old s[n], so s[n]+t is the sum of the two swapped
		        // entries. XOR with this keystream byte means the same key applied to the result's
		        // bytes gives back the input bytes.
		        retval[i] = (byte) (b ^ (byte) s[(s[n] + t) % 256]);
		    }
		    
	
		    return retval;
	    }
	
	    ///<summary>Encodes a string only with URL-encoded characters.</summary>
	    ///<param name="s">The string to percent encode.</param>
	    ///<returns>The string in percent-encoded form.</returns>
	    protected String percentEncode(String s)
	    {
	        char ch;
	        StringBuffer temp = new StringBuffer();
	        temp.delete(0, temp.length());

            for (int i = 0; i < s.length(); i++)
            {
                ch = s.charAt(i);
                // Only ASCII letters and digits pass through unchanged; every other char,
                // including '-', '.' and '_', is escaped.
                if (((ch >= '0') && (ch <= '9')) ||
                    ((ch >= 'a') && (ch <= 'z')) ||
                    ((ch >= 'A') && (ch <= 'Z'))
                )
                {
                    temp.append(ch);
                    System.out.println(ch + " --> " + ch);
                }
                else
                {
                    temp.append('%');
                    // Pads single-digit codes to two hex digits, so newline 0x0A becomes "%0A"
                    // while space 0x20 becomes "%20".
                    if (ch < 0x10) temp.append('0');
                    String bah = Integer.toHexString(ch);
                    bah = bah.toUpperCase(AppUtils.locale);
                    temp.append(bah);
                    System.out.println(ch + " --> " + Integer.toHexString(ch));
                }
            }


	        return temp.toString();
	    }   
	    
	    
	    public void parseCode(String params)
	    {
	        // payload contents
			payload = params.substring(1, params.length());			
			// Precondition: params has at least three chars, and its last two are digits 0 to 9
			// because they index the ten-entry key table. For example, "X12345607" gives payload
			// "12345607", firstIndex 0 and secondIndex 7.
			firstIndex = payload.charAt(payload.length()-2) - '0';
	        secondIndex = payload.charAt(payload.length()-1) - '0';
	        
	    }
	    
	    public void parseCodeValue(String params)
		{
	        // payload contents
			payload = params.substring(1, params.length());			
			firstIndex = payload.charAt(payload.length()-2) - '0';
	        secondIndex = payload.charAt(payload.length()-1) - '0';
		}
	    
        /**
         * Requires parseCode or parseCodeValue to have run on this object first. params is the
         * text the checksum covers and is read separately from the stored payload.
         */
        public String verifyCode(String params)
        {
        StringBuffer backwards = new StringBuffer();
       
        
        String[] keys = { "KEY_PLACEHOLDER_0", "KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2", "KEY_PLACEHOLDER_3", "KEY_PLACEHOLDER_4", "KEY_PLACEHOLDER_5", "KEY_PLACEHOLDER_6", "KEY_PLACEHOLDER_7", "KEY_PLACEHOLDER_8", "KEY_PLACEHOLDER_9" };

        String in = params;
        String out = null;
        
        for (int i = in.length()-1; i >= 0; i--)
        {
            backwards.append(in.charAt(i));
        }
        
        long inSum = adler32(in);
        long outSum = adler32(backwards.toString());
        long keySum = adler32(keys[firstIndex]);
        long ignoredSum = adler32(keys[secondIndex]);

        // XOR does not depend on order, so swapping the two index digits yields the same expected
        // value.
        this.expected = inSum ^ outSum ^ keySum ^ ignoredSum;
        
        out = expected + "";

        // Compares against the payload with its two index digits dropped. A payload with a leading
        // zero never matches, because expected+"" has none.
        if (!payload.substring(0, payload.length()-2).equals(out))
        {
            out = "NO MATCH!";                
        }
        else
        {
            out = "MATCH!";                                
        }

        return out;
        }
	    
        public String checkCode(String params)
        {
        	StringBuffer backwards = new StringBuffer();

            String[] keys = { "KEY_PLACEHOLDER_0", "KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2", "KEY_PLACEHOLDER_3", "KEY_PLACEHOLDER_4", "KEY_PLACEHOLDER_5", "KEY_PLACEHOLDER_6", "KEY_PLACEHOLDER_7", "KEY_PLACEHOLDER_8", "KEY_PLACEHOLDER_9" };

            String in = params;
            String out = null;

            for (int i = in.length()-1; i >= 0; i--)
            {
                backwards.append(in.charAt(i));
            }

            long inSum = adler32(in);
            long outSum = adler32(backwards.toString());
            long keySum = adler32(keys[firstIndex]);
            long ignoredSum = adler32(keys[secondIndex]);

            this.expected = inSum ^ outSum ^ keySum ^ ignoredSum;

            out = expected + "";

            if (!payload.substring(0, payload.length()-2).equals(out))
            {
                out = "NO MATCH!";                
            }
            else
            {
                out = "MATCH!";                                
            }

            return out;
        }
	    
	    
}
