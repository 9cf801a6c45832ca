package com.dravenex.emupsxxl.system;

import com.dravenex.emupsxxl.util.LogManager;
import com.dravenex.emupsxxl.util.Logger;

/**
 * Generic file filter to help creating sorted disc image lists.
 */
public class ImageFilter
{
  private static final Logger logger = LogManager.getLogger(ImageFilter.class.getName());

  private String label;

  private char startChar;
  private char endChar;
  private String extension;
  /**
   * When set, this predicate decides alone; the extension and letter fields are ignored by match.
   */
  private IFilter filter;

  /**
   * Create filter from custom predicate.
   *
   * @param filter a custom filter function
   * @param label the filter label
   */
  public ImageFilter(IFilter filter, String label)
  {
    // This path skips generateLabel, so the label stays exactly as passed, null included, and the
    // chars and extension stay unset.
    this.filter = filter;
    this.label = label;
  }

  /**
   * Create a filter that selects on startChar and endChar values.
   * 
   * @param startChar the include letter or the start of a range
   * @param endChar the end letter of a range
   * @param label the filter label or null
   */
  public ImageFilter(char startChar, char endChar, String label)
  {
    set(startChar, endChar, "", label);
  }

  /**
   * Create a filter with first(, last) letter, no label and no extension.
   * @param startChar the include letter or first in range
   * @param endChar the end letter in a range
   */
  public ImageFilter(char startChar, char endChar)
  {
    set(startChar, endChar);
  }

  /**
   * Create a filter for a single extension, with optional label.
   * @param extension the extension to include
   * @param label the filter label or null
   */
  public ImageFilter(String extension, String label)
  {
    set(extension, label);
  }

  /**
   * Create a simple filter for images starting with specific letter.
   *
   * @param startChar the starting letter
   */
  public ImageFilter(char startChar)
  {
    set(startChar);
  }

  /**
   * Set all values for this filter.
   * @param startChar the include letter or start of range
   * @param endChar end of range or \0
   * @param extension the extension to include
   * @param label the filter label or null
   */
  public void set(char startChar, char endChar, String extension, String label)
  {
    this.startChar = startChar;
    this.endChar = endChar;
    this.extension = extension;
    // generateLabel reads the fields assigned above, so those assignments must come before this
    // check.
    if(label == null || label.isEmpty())
      this.label = generateLabel();
    else
      this.label = label;
  }

  /**
   * Set startChar and endChar at once. This is usually meant for
   * regions or groups of games, such as 'G-H'.
   *
   * @param startChar starting letter
   * @param endChar ending letter
   */
  public void set(char startChar, char endChar)
  {
    set(startChar, endChar, null, null);
  }

  /**
   * Set a single starting letter for the label.
   *
   * @param startChar starting letter
   */
  public void set(char startChar)
  {
    set(startChar, '\0');
  }

  /**
   * Configure an extension-based filter with optional label.
   * @param extension the extension to include
   * @param label the filter label or null
   */
  public void set(String extension, String label)
  {
    set('\0', '\0', extension, label);
  }

  /**
   * Examples: 'g' and 'h' give "G-H"; 'a' with endChar '\0' gives "A"; no start letter gives the
   * extension, e.g. "CUE".
   */
  private String generateLabel()
  {
    String ret;

    if (startChar == 0 && extension != null)
      ret = extension;
    else if (endChar != 0)
      ret = "" + startChar + '-' + endChar;
    else
      ret = "" + startChar;
    return (ret.toUpperCase());
  }

  /**
   * Get the start char of this filter.
   * 
   * @return the start char
   */
  public char getStartChar()
  {
    return (startChar);
  }

  /**
   * Set the start char of this filter.
   * 
   * @param startChar the char that begins a selection, or the char in a group to select.
   */
  public void setStartChar(char startChar)
  {
    // Changing the chars later does not regenerate the label.
    this.startChar = startChar;
  }

  /**
   * Gets the end char of this filter.
   * 
   * @return the end char or \0.
   */
  public char getEndChar()
  {
    return (endChar);
  }

  /**
   * Set the end char of this filter.
   * 
   * @param endChar the end of selection if you want a range.
   */
  public void setEndChar(char endChar)
  {
    this.endChar = endChar;
  }

  /**
   * Gets the label if any. If no label was explicitly set,
   * return the start and end char, upcased.
   *
   * @return the label
   */
  public String getLabel()
  {
    return (label);
  }

  /**
   * Set the label for this filter.
   * @param label the filter label
   */
  public void setLabel(String label)
  {
    this.label = label;
  }

  /**
   * Get the file extension for this filter.
   *
   * @return the file extension
   */
  public String getExtension()
  {
    return (extension);
  }

  /**
   * Set the file extension for this filter.
   * Note that this does not include the dot.
   *
   * @param extension the extension
   */
  public void setExtension(String extension)
  {
    this.extension = extension;
  }

  @Override
  public String toString()
  {
    // Returns the label, so the filter shows its label wherever it is rendered as text.
    return (label);
  }

  /**
   * Return true if the fileName matches this selector.
   * @param image the image to test
   * @return true on MATCH
   */
  public boolean match(Image image)
  {
    // These guards run before the custom predicate, so it never sees a null image or an empty
    // name.
    if(image == null)
      return(false);

    String imgName = image.getName();
    if(imgName == null || imgName.isEmpty())
      return (false);

    if(filter != null)
      return (filter.match(image));

    if(extension != null && !extension.isEmpty())
    {
      // The comparison ignores case and the extension is held without the dot. A dot only at
      // position 0 means no extension, so ".iso" is rejected.
      int lastDotPos = imgName.lastIndexOf('.');
      if(lastDotPos <= 0)
        return (false);

      String fileExt = imgName.substring(lastDotPos + 1);
      if(!fileExt.equalsIgnoreCase(extension))
        return (false);
    }

    // if no start char set, then we're OK
    if(startChar == '\0')
      return(true);

    // Only the name's first char is lowercased, so an uppercase startChar or endChar never
    // matches.
    char chCurrent = imgName.toLowerCase().charAt(0);
    // The range is inclusive: 'g' to 'h' accepts "Gran.iso" and "hx.bin".
    if(endChar != '\0')
    {
      // XXX startChar and endChar must be lowercase
      return (chCurrent >= startChar && chCurrent <= endChar);
    }
    else
    {
      if(chCurrent == startChar)
        return (true);
    }
    return (false);
  }

  /**
   * Callback interface for custom filters.
   */
  public interface IFilter
  {
    /**
     * Return true for MATCH.
     * @param image the image to test
     * @return result of the test
     */
    boolean match(Image image);
  }
}
