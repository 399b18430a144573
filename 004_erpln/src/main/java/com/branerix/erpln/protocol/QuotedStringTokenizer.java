package com.branerix.erpln.protocol;

/**
 * Splits a command line at white space. Text between double or single quotes
 * stays one token (white space included); the quotes themselves are removed.
 */
public class QuotedStringTokenizer
{
   private final String m_text;
   private int m_position;

   public QuotedStringTokenizer(String a_text)
   {
      m_text = a_text;
      m_position = 0;
   }

   public boolean hasMoreTokens()
   {
      skipWhitespace();
      return m_position < m_text.length();
   }

   /**
    * @return the next token
    * @throws java.util.NoSuchElementException when there are no more tokens
    */
   public String nextToken()
   {
      if (!hasMoreTokens())
      {
         throw new java.util.NoSuchElementException();
      }
      StringBuilder token = new StringBuilder();
      char quote = 0;
      while (m_position < m_text.length())
      {
         char c = m_text.charAt(m_position);
         if (quote != 0)
         {
            if (c == quote)
            {
               quote = 0;
            }
            else
            {
               token.append(c);
            }
         }
         else if (c == '"' || c == '\'')
         {
            quote = c;
         }
         else if (Character.isWhitespace(c))
         {
            break;
         }
         else
         {
            token.append(c);
         }
         m_position++;
      }
      return token.toString();
   }

   private void skipWhitespace()
   {
      while (m_position < m_text.length() && Character.isWhitespace(m_text.charAt(m_position)))
      {
         m_position++;
      }
   }
}
