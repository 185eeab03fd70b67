/*
 * Tracks an ordered grid of component rows with a movable insertion row, while subclasses do the
 * placing, removing, enabling and showing through the abstract do-methods. Each insert or removal
 * ends in structureChanged. That call shifts the current row and passes the change to every
 * still-reachable sub-grid through parentStructureChanged, so their offsets and sizes follow the
 * parent. A sub-grid forwards all work to its parent with its offset added.
 */
package com.obvelor.util.swing;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractMutableGrid<C> implements MutableGrid<C> {
   /**
    * Sub-grids are held weakly so unused ones can be collected, and cleared references are pruned
    * in structureChanged.
    */
   private final List<WeakReference<Sub<C>>> subLists;
   /**
    * Ranges from 0 to size() inclusive. insert treats the new row as placed at this index and then
    * advances past it.
    */
   private int currentRow;
   /**
    * Stored so that rows inserted later receive the grid's current enabled and visible state.
    */
   protected boolean enabled;
   protected boolean visible;

   public AbstractMutableGrid() {
      this.subLists = new LinkedList();
      this.currentRow = 0;
      this.enabled = true;
      this.visible = true;
   }

   public final int getCurrentRow() {
      return this.currentRow;
   }

   public final void setCurrentRow(int currentRow) {
      this.checkBounds(currentRow);
      this.currentRow = currentRow;
   }

   public final void add(String label, C... rowComps) {
      List<C> newRowComps = new ArrayList(rowComps.length + 1);
      // The label cell comes first, or null when there is no label, which keeps the label column
      // aligned.
      newRowComps.add(label != null ? this.makeLabel(label) : null);
      Collections.addAll(newRowComps, rowComps);
      this.insert(Style.NORMAL, newRowComps);
   }

   public final void add(C... rowComps) {
      this.insert(Style.NORMAL, Arrays.asList(rowComps));
   }

   public final void addSeparator() {
      this.addFullWidthComponent(this.makeSeparator());
   }

    public final void addFullWidthComponent(C comp) {
        insert(Style.FULLWIDTH, Collections.singletonList(comp));
    }

    public final void addFullHeightComponent(C comp) {
        insert(Style.FULLHEIGHT, Collections.singletonList(comp));
    }

   /**
    * After structureChanged advances the current row, currentRow - 1 is the new row, and it gets
    * this grid's flags. For example, at row 3 the current row becomes 4 and row 3 is updated.
    */
   protected final void insert(Style style, List<C> rowComps) {
      this.doInsert(style, rowComps);
      this.structureChanged(this.currentRow, this.currentRow + 1);
      this.doSetEnabled(this.currentRow - 1, this.currentRow, this.enabled, this);
      this.doSetVisible(this.currentRow - 1, this.currentRow, this.visible, this);
   }

   protected final void removeRows(int startRow, int endRow) {
      this.checkBounds(startRow, endRow);
      this.doRemove(startRow, endRow);
      // Reported as the rows from endRow moving up to startRow. Removing rows 2 to 5 moves a
      // current row of 7 to 4, and one of 4 (inside the range) to 2.
      this.structureChanged(endRow, startRow);
   }

   public final void clear() {
      this.removeRows(0, this.size());
   }

   public final MutableGrid<C> subGrid(int startRow, int endRow) {
      this.checkBounds(startRow, endRow);
      Sub<C> sub = new Sub(this, startRow, endRow);
      this.subLists.add(new WeakReference(sub));
      return sub;
   }

   /**
    * Returns an empty sub-grid at the current row that grows in place as rows are added to it.
    */
   public final MutableGrid<C> subGrid() {
      return this.subGrid(this.getCurrentRow(), this.getCurrentRow());
   }

   public MutableGrid<C> getParent() {
      return this;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.doSetEnabled(0, this.size(), enabled, this);
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
      this.doSetVisible(0, this.size(), visible, this);
   }

   public void setBackgroundEnabled(int row, boolean backgroundEnabled) {
      doSetBackgroundEnabled(row, backgroundEnabled);
   }

   protected abstract void doInsert(Style style, List<C> rowComps);

   /**
    * Shifts an index at or after oldStartIndex by newStartIndex - oldStartIndex. A current row
    * that fell inside a removed range moves to the range's start.
    */
   protected void structureChanged(int oldStartIndex, int newStartIndex) {
      if (this.currentRow >= oldStartIndex) {
         this.currentRow += newStartIndex - oldStartIndex;
      } else if (this.currentRow > newStartIndex) {
         this.currentRow = newStartIndex;
      }

      Iterator<WeakReference<Sub<C>>> iter = this.subLists.iterator();

      while(iter.hasNext()) {
         Sub<C> sub = iter.next().get();
         if (sub == null) {
            iter.remove();
         } else {
            sub.parentStructureChanged(oldStartIndex, newStartIndex);
         }
      }

   }

   protected abstract void doRemove(int startRow, int endRow);

   protected abstract void doSetEnabled(int startRow, int endRow, boolean enabled, MutableGrid<C> source);

   protected abstract void doSetBackgroundEnabled(int row, boolean backgroundEnabled);

   protected abstract void doSetVisible(int startRow, int endRow, boolean visible, MutableGrid<C> source);

   protected abstract C makeSeparator();

   protected abstract C makeLabel(String label);

   /**
    * A row may equal size(), because it also serves as an insertion point or an exclusive end.
    */
   protected void checkBounds(int row) {
      if (row > this.size() || row < 0) {
         throw new ArrayIndexOutOfBoundsException(row + " is not within 0-" + this.size());
      }
   }

   protected void checkBounds(int startRow, int endRow) {
      this.checkBounds(startRow);
      this.checkBounds(endRow);
      if (startRow > endRow) {
         throw new IllegalArgumentException("start row " + startRow + " is greater than end row " + endRow);
      }
   }

   /**
    * Lists from Arrays.asList or Collections.singletonList reject add, so the elements are copied
    * into an ArrayList. Callers must use the returned list.
    */
   protected static <C> List<C> addToList(List<C> list, C element) {
      try {
         list.add(element);
         return list;
      } catch (UnsupportedOperationException e) {
         list = new ArrayList(list);
         list.add(element);
         return list;
      }
   }

   protected static enum Style {
      NORMAL,
      FULLWIDTH,
      FULLHEIGHT;
   }

   /**
    * Covers parent rows offset to offset + size. Its own structureChanged is empty because
    * parentStructureChanged already adjusts it, and a second shift would count the change twice.
    */
   static class Sub<C> extends AbstractMutableGrid<C> {
      private final AbstractMutableGrid<C> parent;
      private int offset;
      private int size;

      private Sub(AbstractMutableGrid<C> parent, int startRow, int endRow) {
         this.parent = parent;
         this.offset = startRow;
         this.size = endRow - startRow;
         // size must be set before this call, since setCurrentRow checks bounds against size().
         this.setCurrentRow(this.size);
      }

      public int getOffset() {
         return this.offset;
      }

      public MutableGrid<C> getParent() {
         return this.parent;
      }

      /**
       * Inserts through the parent at offset + current row by moving the parent's current row
       * there. Afterwards the parent's current row is restored, plus one when the new row landed
       * at or before it.
       */
      protected void doInsert(Style style, List<C> rowComps) {
         boolean atBeginning = this.getCurrentRow() == 0;
         boolean atEnd = this.getCurrentRow() == this.size();
         int parentCurrentRow = this.parent.getCurrentRow();
         int parentInsertRow = this.offset + this.getCurrentRow();
         this.parent.setCurrentRow(parentInsertRow);
         this.parent.insert(style, rowComps);
         // parentStructureChanged treats a row at the sub's start as lying before it, so it only
         // moves the offset; the row is pulled back in here. A row at the end lies outside and is
         // added here. For offset 2, size 3, current row 0, the offset goes to 3 and then back to
         // 2 with size 4.
         if (atBeginning) {
            ++this.size;
            --this.offset;
            super.structureChanged(0, 1);
         } else if (atEnd) {
            ++this.size;
            super.structureChanged(this.size - 1, this.size);
         }

         if (parentInsertRow <= parentCurrentRow) {
            ++parentCurrentRow;
         }

         this.parent.setCurrentRow(parentCurrentRow);
      }

      protected void doRemove(int startRow, int endRow) {
         this.parent.removeRows(this.offset + startRow, this.offset + endRow);
      }

      protected void doSetEnabled(int startRow, int endRow, boolean enabled, MutableGrid<C> source) {
         this.parent.doSetEnabled(this.offset + startRow, this.offset + endRow, enabled, source);
      }

      protected void doSetVisible(int startRow, int endRow, boolean visible, MutableGrid<C> source) {
         this.parent.doSetVisible(this.offset + startRow, this.offset + endRow, visible, source);
      }

      protected void doSetBackgroundEnabled(int row, boolean backgroundEnabled) {
         this.parent.setBackgroundEnabled(this.offset + row, backgroundEnabled);
      }

      public void swapRows(int row1, int row2) {
         this.checkBounds(row1);
         this.checkBounds(row2);
         this.parent.swapRows(this.offset + row1, this.offset + row2);
      }

      public void changeValue(int row, int col, C newValue) {
         this.checkBounds(row);
         this.parent.changeValue(this.offset + row, col, newValue);
      }

      public int size() {
         return this.size;
      }

      protected C makeSeparator() {
         return this.parent.makeSeparator();
      }

      protected C makeLabel(String label) {
         return this.parent.makeLabel(label);
      }

      protected void structureChanged(int oldStartIndex, int newStartIndex) {
      }

      protected void parentStructureChanged(int oldStartIndex, int newStartIndex) {
         // Covers a change at or before the sub's start, including an insert exactly at the
         // offset; the whole sub only moves.
         if (this.offset >= oldStartIndex) {
            this.offset += newStartIndex - oldStartIndex;
         } else {
            int oldSize;
            int newSize;
            // The removal range from newStartIndex to oldStartIndex covers all of the sub's rows,
            // so the sub becomes empty at the removal start and its current row returns to 0.
            if (oldStartIndex >= this.offset + this.size && newStartIndex <= this.offset) {
               oldSize = this.size();
               this.offset = newStartIndex;
               this.size = 0;
               super.structureChanged(oldSize, 0);
            } else if (this.offset + this.size > oldStartIndex) {
               // oldStartIndex lies inside the sub. When newStartIndex is at or after the offset
               // too, the change happened within the sub, so only its size and local rows change.
               if (this.offset <= newStartIndex) {
                  this.size += newStartIndex - oldStartIndex;
                  super.structureChanged(oldStartIndex - this.offset, newStartIndex - this.offset);
               } else {
                  // The removal began before the sub and ended inside it, so its leading rows are
                  // gone. For offset 4, size 4, with parent rows 2 to 6 removed, the result is
                  // offset 2, size 2.
                  oldSize = this.size;
                  newSize = this.size - (oldStartIndex - this.offset);
                  this.offset = newStartIndex;
                  this.size = newSize;
                  super.structureChanged(oldSize - newSize, 0);
               }
            } else if (this.offset + this.size > newStartIndex) {
               // The removal began inside the sub and ran past its end, so the sub is cut off at
               // newStartIndex.
               oldSize = this.size;
               this.size = newStartIndex - this.offset;
               super.structureChanged(oldSize, this.size());
            }
         }

      }
   }
}
