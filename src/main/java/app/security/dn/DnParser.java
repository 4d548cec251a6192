/*
 * Tokenises the RFC 2253 string of an X.500 principal with a cursor, cur, over its characters.
 * nextKeyword reads an attribute type and leaves cur at its value. nextChar is called with cur on
 * a backslash and turns the escape after it into a character, using getByte for hex pairs.
 * Malformed or cut-off input raises IllegalStateException.
 */
package app.security.dn;

import javax.security.auth.x500.X500Principal;

// Reads the parts of an RFC 2253 distinguished name.
public final class DnParser {
  /**
   * beg and end bound the last keyword read, with end exclusive, as used by nextKeyword's final
   * new String.
   */
  public int beg;
  public char[] chars;
  public int cur;
  public final String dn;
  public int end;
  public final int length;
  public int pos;

  public DnParser(X500Principal principal) {
    String name = principal.getName("RFC2253");
    this.dn = name;
    this.length = name.length();
  }

  /**
   * Reads the hex digits at index and index+1 as one byte from 0 to 255. 'W' and '7' are 'a' and
   * 'A' minus ten, so 'c' becomes 12 and "4f" gives 4*16+15 = 79. index+1 must lie inside the
   * string.
   */
  public final int getByte(int index) {
    if (index + 1 < this.length) {
      int b1 = this.chars[index];
      if (b1 >= '0' && b1 <= '9') {
        b1 = b1 - '0';
      } else if (b1 >= 'a' && b1 <= 'f') {
        b1 = b1 - 'W';
      } else if (b1 < 'A' || b1 > 'F') {
        throw new IllegalStateException(new StringBuilder("Malformed DN: ").append(this.dn).toString());
      } else {
        b1 = b1 - '7';
      }
      int b2 = this.chars[index + 1];
      if (b2 >= '0' && b2 <= '9') {
        b2 = b2 - '0';
      } else if (b2 >= 'a' && b2 <= 'f') {
        b2 = b2 - 'W';
      } else if (b2 < 'A' || b2 > 'F') {
        throw new IllegalStateException(new StringBuilder("Malformed DN: ").append(this.dn).toString());
      } else {
        b2 = b2 - '7';
      }
      return (b1 << 4) + b2;
    }
    throw new IllegalStateException(new StringBuilder("Malformed DN: ").append(this.dn).toString());
  }

  /**
   * Moves to the escaped character and returns it as-is if it is one of the listed special
   * characters. Otherwise it reads a hex pair, leaving cur on the pair's second digit.
   */
  public final char nextChar() {
    char res;
    int curPos2 = this.cur + 1;
    this.cur = curPos2;
    if (curPos2 == this.length) {
      throw new IllegalStateException(new StringBuilder("Unexpected end of DN: ").append(this.dn).toString());
    }
    char[] cArr = this.chars;
    char c = cArr[curPos2];
    if (c != ' ' && c != '%' && c != '\\' && c != '_' && c != '\"' && c != '#') {
      switch (c) {
        case '*':
        case '+':
        case ',':
          break;
        default:
          switch (c) {
            case ';':
            case '<':
            case '=':
            case '>':
              break;
            default:
              // hex-escaped byte, possibly the lead byte of a UTF-8 sequence
              int curPos3 = getByte(curPos2);
              this.cur++;
              if (curPos3 < 128) {
                res = (char) curPos3;
              } else if (curPos3 < 192 || curPos3 > 247) {
                res = '?';
              } else {
                int count;
                // The lead byte's range fixes how many continuation escapes follow and how many of
                // its low bits carry data.
                if (curPos3 <= 223) {
                  curPos3 &= 31;
                  count = 1;
                } else if (curPos3 <= 239) {
                  curPos3 &= 15;
                  count = 2;
                } else {
                  curPos3 &= 7;
                  count = 3;
                }
                int curPos4 = curPos3;
                int index = 0;
                while (true) {
                  if (index < count) {
                    int i = this.cur + 1;
                    this.cur = i;
                    // Each continuation must be its own backslash escape. If one is missing, the
                    // result is '?' and cur is left on the offending character or at the end.
                    if (i == this.length || this.chars[i] != '\\') {
                      res = '?';
                      break;
                    }
                    this.cur = i + 1;
                    int b = getByte(i + 1);
                    this.cur++;
                    if ((b & 192) != 128) {
                      res = '?';
                      break;
                    }
                    // Appends six data bits. For example, in \c3\a9 the lead 195 keeps 3, the
                    // continuation 169 passes the 10xxxxxx check, and (3<<6)|41 gives 233.
                    curPos4 = b & 63 | (curPos4 << 6);
                    index++;
                  } else {
                    res = (char) curPos4;
                    break;
                  }
                }
              }
              return res;
          }
      }
    }
    return cArr[curPos2];
  }

  /**
   * Skips spaces and returns null if nothing else remains. Otherwise it returns the attribute
   * type, with cur left past the '=' and any following spaces.
   */
  public final String nextKeyword() {
    int index = this.cur;
    while (index < this.length && this.chars[index] == ' ') {
      index++;
      this.cur = index;
    }
    if (index == this.length) {
      return null;
    }
    this.beg = index;
    int index2 = index + 1;
    this.cur = index2;
    while (index2 < this.length && this.chars[index2] != '=' && this.chars[index2] != ' ') {
      index2++;
      this.cur = index2;
    }
    if (index2 < this.length) {
      this.end = index2;
      // Spaces between keyword and '=' are allowed, but the next other character must be '='.
      if (this.chars[index2] == ' ') {
        int index3 = this.cur;
        while (index3 < this.length && this.chars[index3] != '=' && this.chars[index3] == ' ') {
          index3++;
          this.cur = index3;
        }
        if (this.chars[index3] != '=' || index3 == this.length) {
          throw new IllegalStateException(new StringBuilder("Unexpected end of DN: ").append(this.dn).toString());
        }
      }
      this.cur++;
      int index4 = this.cur;
      while (index4 < this.length && this.chars[index4] == ' ') {
        index4++;
        this.cur = index4;
      }
      int i = this.end;
      int i2 = this.beg;
      // drops an "OID." prefix from the keyword
      if (i - i2 > 4) {
        char[] cArr = this.chars;
        if (cArr[i2 + 3] == '.' && (cArr[i2] == 'O' || cArr[i2] == 'o')) {
          char[] cArr2 = this.chars;
          if (cArr2[i2 + 1] == 'I' || cArr2[i2 + 1] == 'i') {
            char[] cArr3 = this.chars;
            if (cArr3[i2 + 2] == 'D' || cArr3[i2 + 2] == 'd') {
              this.beg = i2 + 4;
            }
          }
        }
      }
      char[] cArr4 = this.chars;
      int i3 = this.beg;
      return new String(cArr4, i3, this.end - i3);
    }
    throw new IllegalStateException(new StringBuilder("Unexpected end of DN: ").append(this.dn).toString());
  }
}
