/*
 * Groups PushChild entries under a parent that has an id, a title and a type, and can find one
 * child by its id with a linear search.
 */
package com.mm.android.direct.push;

import java.util.ArrayList;
import java.util.Iterator;

public class PushParent
{
  private int id;
  private ArrayList<PushChild> pushItems;
  private String title;
  private String type;

  public PushParent()
  {
    // Starting with an empty list lets getPushChildByChildId return null instead of failing when
    // nothing was added.
    this.pushItems = new ArrayList<PushChild>();
  }

  public PushParent(int id, String title, String type)
  {
    this.id = id;
    this.title = title;
    this.type = type;
    this.pushItems = new ArrayList<PushChild>();
  }

  public int getId()
  {
    return this.id;
  }

  /**
   * Returns the first child whose id equals childId, or null when the list is empty or no id
   * matches.
   */
  public PushChild getPushChildByChildId(int childId)
  {
    Iterator<PushChild> iterator = this.pushItems.iterator();
    PushChild child;
    do
    {
      if (!iterator.hasNext())
        return null;
      child = iterator.next();
    }
    while (child.getId() != childId);
    return child;
  }

  public ArrayList<PushChild> getPushItems()
  {
    // This is the stored list itself, so changes the caller makes to it change this parent.
    return this.pushItems;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getType()
  {
    return this.type;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setPushItems(ArrayList<PushChild> pushItems)
  {
    // The given list is stored as is, with no copy made.
    this.pushItems = pushItems;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setType(String type)
  {
    this.type = type;
  }
}
