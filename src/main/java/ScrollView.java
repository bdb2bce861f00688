/*
 * Lays out buttons, text items and image items in one row or column inside a fixed rectangle on a
 * GameCanvas, and lets the user drag, fling and tap them. addItem places each item after the
 * previous one and keeps running size totals. refreshTheScrollBar turns those totals into the
 * overflow, scroll ratio and bar size. Touch input goes through isPressed, then isScrolled while
 * dragging, then isReleased, which reports the tapped item's index and may start a thread that
 * glides the content and springs it back within bounds. Every move shifts the items' own
 * coordinates and recomputes the paintStartIndex..paintEndIndex range that the paint methods walk,
 * so the touch methods and the thread share these fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class ScrollView
{
	/**
	 * totalHeight and totalWidth add up every item's height and width on both axes, whatever the
	 * scroll direction; only the sum along scrollType decides scrolling.
	 */
	int x, y, width, height, totalHeight, totalWidth;
	/**
	 * Overflow beyond the view, clamped at zero; addItem replaces both values, and
	 * refreshTheScrollBar enables scrolling only when the overflow on the scroll axis is positive.
	 */
	int remainingHeight =  400, remainingWidth = 400;
	String data = "scroll data";
	Object[] datas;
	int dataColor = 0x000000;
	/**
	 * Content origin on the scroll axis, starting at x and y. Its distance from them is the scroll
	 * offset: positive when dragged past the start, below minus the overflow when dragged past the
	 * end.
	 */
	int dataX, dataY;
	/**
	 * Last pointer position; each drag step adds only the difference since the previous event.
	 */
	private int touchX, touchY;
	/**
	 * Set to 1 while a press that began inside the view is active, 0 otherwise.
	 */
	protected byte scrollState = 0;
	/**
	 * Content pixels per scroll bar pixel, used as the divisor when placing the bar.
	 */
	protected int scrollRatio = 1;
	/**
	 * Slot of the item under the current tap, or -1 when there is none or a drag cancelled it.
	 */
	protected int clickedItemIndex = -1;
	private boolean canScroll;
	protected static final byte VERTICAL = 0, HORIZONTAL = 1;
	byte scrollType = VERTICAL;
	int scrollBarY;
	private int scrollBarHeight;
	protected int scrollBarX;
	private int scrollBarWidth;
	private int leftSpace, rightSpace, topSpace, bottomSpace;
	protected int speed;
	byte counter;
	/**
	 * Number of filled slots and the slot the next addItem writes; as a byte it cannot count past
	 * 127.
	 */
	protected byte lastItemIndex;
	/**
	 * Half-open range of slots that the paint methods walk; -1 marks it unset.
	 */
	protected int paintStartIndex = 0, paintEndIndex = -1;
	GameCanvas context;
	Thread thread;
	/**
	 * Volatile because the glide thread polls it while the touch methods and destroy clear it from
	 * another thread.
	 */
	protected volatile boolean startThread;

	/**
	 * The array size fixes capacity, and addItem ignores items past it. The content origin starts
	 * at the view corner, so the scroll offset starts at zero.
	 */
	protected ScrollView(int x, int y, int width,int height, int noofitem, byte scrollType, GameCanvas context)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.scrollType = scrollType;
		dataX = x;
		dataY = y;
		this.context = context;
		datas = new Object[noofitem];

		// Only the bar coordinate on the scroll axis is initialised.
		if (scrollType == VERTICAL) scrollBarY = y;
		else if (scrollType == HORIZONTAL) scrollBarX = x;
	}
	// Setting the space in all four directions
	protected void setMarginSpace(int left, int right,int top,int bottom)
	{
		// Margins affect only items added after this call, because addItem folds them into each
		// item's stored size.
		leftSpace = left;
		rightSpace = right;
		topSpace = top;
		bottomSpace = bottom;
	}
	/**
	 * Accepts a Button, StringItem, Image or String and ignores any other type, or any item once
	 * the array is full. Each item goes right after the previous one on the scroll axis. In a
	 * column its y is the previous item's y plus height; for the first item the helpers, given
	 * index -1, return the view's y and size 0. Example: with view y 10, a first item of height 30
	 * lands at 10 and the second at 40.
	 */
	protected void addItem(Object obj)
	{
		boolean isCorrectItem = false;

		if (lastItemIndex < datas.length)
		{
			if (obj instanceof Button)
			{
				isCorrectItem = true;
				Button buttonItem = (Button) obj;

				if (scrollType == VERTICAL)
				{
					// The button's own x counts as an offset from the view's left edge, while its
					// y is replaced by the slot after the previous item.
					buttonItem.x = x+buttonItem.x;
					buttonItem.y = getItemYAt(lastItemIndex-1) + getItemHeightAt(lastItemIndex-1);

				}
				else if (scrollType == HORIZONTAL)
				{
					buttonItem.y = y+buttonItem.y;
					buttonItem.x = getItemXAt(lastItemIndex-1) + getItemWidthAt(lastItemIndex-1);

				}
				// Margins enlarge the stored size, not the position, so the next item's slot,
				// computed from this height or width, leaves the gap after it.
				buttonItem.height+=topSpace+bottomSpace;
				buttonItem.width+=leftSpace+rightSpace;

				totalHeight += buttonItem.height;
				totalWidth += buttonItem.width;
			}
			else if (obj instanceof StringItem)
			{
				isCorrectItem = true;
				StringItem strItem = (StringItem) obj;

				if (scrollType == VERTICAL)
				{
					strItem.x = x+strItem.x;
					strItem.y = getItemYAt(lastItemIndex-1) + getItemHeightAt(lastItemIndex-1);
				}
				else if (scrollType == HORIZONTAL)
				{
					strItem.y = y+strItem.y;
					strItem.x = getItemXAt(lastItemIndex-1) + getItemWidthAt(lastItemIndex-1);

				}
				strItem.height+=topSpace+bottomSpace;
				strItem.width+=leftSpace+rightSpace;
				totalHeight += strItem.height;
				totalWidth += strItem.width;
			}
			else if (obj instanceof Image)
			{
				// A raw Image is wrapped in a centred ImageItem, and the wrapper, not the Image,
				// is what gets stored.
				isCorrectItem = true;
				ImageItem imgItem = null;

				if (scrollType == VERTICAL)
				{
					imgItem = new ImageItem((Image) obj,x,
							getItemYAt(lastItemIndex-1) + getItemHeightAt(lastItemIndex-1),Graphics.VCENTER | Graphics.HCENTER, this);
				}
				else if (scrollType == HORIZONTAL)
				{
					imgItem = new ImageItem((Image) obj,
							getItemXAt(lastItemIndex-1) + getItemWidthAt(lastItemIndex-1), y,Graphics.VCENTER | Graphics.HCENTER, this);
				}

				imgItem.height += topSpace+bottomSpace;
				imgItem.width += leftSpace+rightSpace;

				totalHeight += imgItem.height;
				totalWidth += imgItem.width;
				obj = imgItem;
			}
			else if (obj instanceof String)
			{
				// A plain String becomes a StringItem built with the view width and
				// SystemFont.font1; unlike the other types it gets no margins added.
				isCorrectItem = true;
				StringItem strItem = null;

				if (scrollType == VERTICAL)
				{
					strItem = new StringItem(String.valueOf(obj),
							getItemXAt(lastItemIndex-1),
							getItemYAt(lastItemIndex-1) + getItemHeightAt(lastItemIndex-1), width,SystemFont.font1);
				}
				else if (scrollType == HORIZONTAL)
				{
					strItem = new StringItem(String.valueOf(obj),
							getItemXAt(lastItemIndex-1) + getItemWidthAt(lastItemIndex-1),
							getItemYAt(lastItemIndex-1), width,SystemFont.font1);
				}

				totalHeight += strItem.height;
				totalWidth += strItem.width;
				obj = strItem;
			}

			if (isCorrectItem)
			{
				// From here on, datas holds only Button, StringItem or ImageItem objects, which
				// are the only types the other methods test for.
				datas[lastItemIndex] = obj;

				remainingWidth = totalWidth-width;

				if (remainingWidth<0)  remainingWidth = 0;

				remainingHeight = totalHeight-height;

				if (remainingHeight<0)  remainingHeight = 0;

				// Incrementing after storing keeps lastItemIndex-1 pointing at the item just
				// placed, for the next call's layout.
				lastItemIndex++;
				// Extends the paint range to take in the new item; paintStartIndex is left as it
				// was.
				paintEndIndex = lastItemIndex; 

				refreshTheScrollBar();
			}
		}
	}
	/**
	 * Derives canScroll, scrollRatio and the bar size from the overflow. Vertical example with
	 * height 200: an overflow of 100 is below 180, so the ratio is 1 and the bar is 100 long,
	 * moving one pixel per content pixel. An overflow of 500 gives a ratio of 500/180+1 = 3 and a
	 * bar of 200-166+2 = 36, which travels about 166 pixels. The horizontal branch uses the same
	 * formula without adding the remainder.
	 */
	private void refreshTheScrollBar()
	{
		canScroll = false;
		if (scrollType == VERTICAL)
		{
			if (remainingHeight>0) canScroll = true;
		}
		else if (scrollType == HORIZONTAL)
		{
			if (remainingWidth>0) canScroll = true;
		}

		// When the content fits, canScroll stays false and the bar fields keep their earlier
		// values.
		if (canScroll)
		{
			if (scrollType == VERTICAL)
			{
				scrollBarHeight = height;
				scrollBarY = y;

				// In this branch the bar stays longer than 20 pixels; a larger overflow switches
				// to a ratio so the bar cannot shrink away.
				if (remainingHeight<scrollBarHeight-20)
				{
					scrollRatio =1;
					scrollBarHeight = scrollBarHeight-remainingHeight;
				}
				else
				{
					scrollRatio =remainingHeight / (scrollBarHeight-20)+1;
					scrollBarHeight -= remainingHeight / scrollRatio;
					scrollBarHeight += remainingHeight % scrollRatio;
				}
			}
			else if (scrollType == HORIZONTAL)
			{
				scrollBarWidth = width;
				scrollBarX = x;

				if (remainingWidth<scrollBarWidth-20)
				{
					scrollRatio = 1;
					scrollBarWidth = scrollBarWidth-remainingWidth;
				}
				else
				{
					scrollRatio = remainingWidth / (scrollBarWidth-20)+1;
					scrollBarWidth -= remainingWidth / scrollRatio;
				}
			}
		}
	}
	/**
	 * Shifts every item by diffX and rebuilds the paint range. The range starts at the first item
	 * whose right edge passes the view's left edge. It ends one slot after the first later item
	 * that begins past the right edge, so that item is still included. Example: six 50-wide items
	 * from x 0 in a 120-wide view at x 0, moved by -60, give start 1 and end 5.
	 */
	protected void moveTheContentInX(int diffX)
	{
		Button buttonItem = null;
		StringItem strItem = null;
		ImageItem imgItem = null;
		paintStartIndex = -1;
		paintEndIndex = -1;

		for (byte i = 0; i < lastItemIndex; i++)
		{
			if (datas[i] instanceof Button)
			{
				buttonItem = (Button) datas[i];
				// Buttons lose any pressed state whenever the content moves, so a drag does not
				// leave one highlighted.
				buttonItem.buttonState = 0;
				buttonItem.x += diffX;

				if(paintStartIndex==-1)
				{
					if(buttonItem.x+buttonItem.width>x)paintStartIndex=i;
				}
				else if(paintEndIndex==-1)
				{
					if(buttonItem.x>x+width)paintEndIndex=i+1;
				}
			}
			else if (datas[i] instanceof StringItem)
			{
				strItem = (StringItem) datas[i];
				strItem.x += diffX;

				if(paintStartIndex==-1)
				{
					if(strItem.x+strItem.width>x)paintStartIndex=i;
				}
				else if(paintEndIndex==-1)
				{
					if(strItem.x>x+width)paintEndIndex=i+1;
				}
			}
			else if (datas[i] instanceof ImageItem)
			{
				imgItem = (ImageItem) datas[i];
				imgItem.x += diffX;

				if(paintStartIndex==-1)
				{
					if(imgItem.x+imgItem.width>x)paintStartIndex=i;
				}
				else if(paintEndIndex==-1)
				{
					if(imgItem.x>x+width)paintEndIndex=i+1;
				}
			}
		}

		// If an item never meets a test, the defaults cover everything from slot 0 to
		// lastItemIndex.
		if(paintStartIndex==-1)paintStartIndex=0;
		if(paintEndIndex==-1)paintEndIndex=lastItemIndex;
	}
	/**
	 * Runs the same scan as moveTheContentInX on the y axis, comparing item edges with y and
	 * y+height; both the touch drag and the glide thread call it.
	 */
	final void moveTheContentInY(int diffY)
	{
		Button buttonItem = null;
		StringItem strItem = null;
		ImageItem imgItem = null;
		paintStartIndex = -1;
		paintEndIndex = -1;

		for (byte i = 0; i < lastItemIndex; i++)
		{
			if (datas[i] instanceof Button)
			{
				buttonItem = (Button) datas[i];
				buttonItem.buttonState = 0;
				buttonItem.y += diffY;

				if(paintStartIndex==-1)
				{
					if(buttonItem.y+buttonItem.height>y)paintStartIndex=i;
				}
				else if(paintEndIndex==-1)
				{
					if(buttonItem.y>y+height)paintEndIndex=i+1;
				}
			}
			else if (datas[i] instanceof StringItem)
			{
				strItem = (StringItem) datas[i];
				strItem.y += diffY;

				if(paintStartIndex==-1)
				{
					if(strItem.y+strItem.height>y)paintStartIndex=i;
				}
				else if(paintEndIndex==-1)
				{
					if(strItem.y>y+height)paintEndIndex=i+1;
				}
			}
			else if (datas[i] instanceof ImageItem)
			{
				imgItem = (ImageItem) datas[i];
				imgItem.y += diffY;

				if(paintStartIndex==-1)
				{
					if(imgItem.y+imgItem.height>y)paintStartIndex=i;
				}
				else if(paintEndIndex==-1)
				{
					if(imgItem.y>y+height)paintEndIndex=i+1;
				}
			}
		}

		if(paintStartIndex==-1)paintStartIndex=0;
		if(paintEndIndex==-1)paintEndIndex=lastItemIndex;
	}
	/**
	 * Indexes outside the filled slots do nothing. The scroll offset and paint range are not
	 * recomputed here, so they stay as they were until the next move.
	 */
	protected void deleteTheItem(byte index)
	{
		if (index < datas.length && index < lastItemIndex)
		{
			// The later items move back by the deleted item's size along the scroll axis.
			int gapX = scrollType == HORIZONTAL ? getItemWidthAt(index) : 0;
			int gapY = scrollType == VERTICAL ? getItemHeightAt(index) : 0;
			for (int j = index+1; j < lastItemIndex; j++)
			{
				if (datas[j] instanceof Button) {((Button)datas[j]).x -= gapX; ((Button)datas[j]).y -= gapY;}
				else if (datas[j] instanceof StringItem) {((StringItem)datas[j]).x -= gapX; ((StringItem)datas[j]).y -= gapY;}
				else if (datas[j] instanceof ImageItem) {((ImageItem)datas[j]).x -= gapX; ((ImageItem)datas[j]).y -= gapY;}
			}
			// Nulling the slot marks the gap that refreshTheItems closes by sliding later items
			// down one slot.
			datas[index] = null;
			refreshTheItems();
			refreshTheScrollBar();
		}
	}
	/**
	 * Returns to the empty state: the origin goes back to the view corner. With lastItemIndex
	 * zero, refreshTheItems sums nothing and leaves both overflows at 0, so refreshTheScrollBar
	 * turns scrolling off.
	 */
	protected void deleteTheAllItem()
	{
		int n = datas.length;

		for(byte i = 0; i < n; i++)datas[i] = null;

		clickedItemIndex = -1;
		lastItemIndex = 0;
		dataX = x;
		dataY = y;
		// With paintEndIndex at -1 the paint loops draw nothing until addItem sets it again.
		paintStartIndex = -1; 
		paintEndIndex = -1;

		refreshTheItems();
		refreshTheScrollBar();
	}
	/**
	 * Compacts first, so the totals below are summed only over the filled prefix; positions are
	 * not touched here, because deleteTheItem has already shifted them.
	 */
	private void refreshTheItems()
	{
		for (byte i = 0; i < lastItemIndex; i++)
		{
			if (datas[i] == null)
			{
				// Every later item moves down one slot and the count drops once per gap.
				for (byte j = i; j+1 < lastItemIndex; j++) datas[j] = datas[j+1];
				datas[--lastItemIndex] = null;
			}
		}

		// Totals are rebuilt from zero because addItem only ever adds to them.
		totalHeight = 0;
		totalWidth = 0;

		for (byte i = 0; i < lastItemIndex; i++)
		{
			if (datas[i] instanceof Button)
			{
				Button buttonItem = (Button) datas[i];
				totalHeight += buttonItem.height;
				totalWidth += buttonItem.width;
			}
			else if (datas[i] instanceof StringItem)
			{
				StringItem strItem = (StringItem) datas[i];
				totalHeight += strItem.height;
				totalWidth += strItem.width;
			}
			else if (datas[i] instanceof ImageItem)
			{
				ImageItem imgItem = (ImageItem) datas[i];
				totalHeight += imgItem.height;
				totalWidth += imgItem.width;
			}
		}

		remainingWidth = totalWidth-width;

		if (remainingWidth<0)  remainingWidth = 0;

		remainingHeight = totalHeight-height;

		if (remainingHeight<0)  remainingHeight = 0;
	}
	/**
	 * Index -1 means before the first item and yields the view's own x, so the first item starts
	 * at the view edge; a slot that holds null or another type yields 0.
	 */
	private int getItemXAt(int index)
	{
		if(index==-1)return x;
		
		if (datas[index] instanceof Button) return ((Button)datas[index]).x;
		else if (datas[index] instanceof StringItem) return ((StringItem)datas[index]).x;
		else if (datas[index] instanceof ImageItem) return ((ImageItem)datas[index]).x;
		return 0;
	}
	private int getItemYAt(int index)
	{
		if(index==-1)return y;
		
		if (datas[index] instanceof Button) return ((Button)datas[index]).y;
		else if (datas[index] instanceof StringItem) return ((StringItem)datas[index]).y;
		else if (datas[index] instanceof ImageItem) return ((ImageItem)datas[index]).y;
		return 0;
	}
	/**
	 * Index -1 yields size 0, so the first slot starts exactly at the view origin.
	 */
	private int getItemWidthAt(int index)
	{
		if(index==-1)return 0;
		
		if (datas[index] instanceof Button) return ((Button)datas[index]).width;
		else if (datas[index] instanceof StringItem) return ((StringItem)datas[index]).width;
		else if (datas[index] instanceof ImageItem) return ((ImageItem)datas[index]).width;
		return 0;
	}
	private int getItemHeightAt(int index)
	{
		if(index==-1)return 0;
		
		if (datas[index] instanceof Button) return ((Button)datas[index]).height;
		else if (datas[index] instanceof StringItem) return ((StringItem)datas[index]).height;
		else if (datas[index] instanceof ImageItem) return ((ImageItem)datas[index]).height;
		return 0;
	}
	/*
	 * for press
	 * */
	public boolean isPressed(int pointX, int pointY)
	{
		// Starts a touch. Clearing startThread makes a running glide thread leave its loop, and
		// zeroing speed means a plain tap never glides. Returns whether the point is inside the
		// view and records the first item under it in clickedItemIndex.
		boolean result = false;
		startThread = false;
		scrollState = 0;

		speed = 0;

		if (scrollState == 0)
		{
			// The tests are strict, so a touch exactly on the view's border counts as outside.
			result = (pointX>x&&pointX<x+width) && (pointY>y&&pointY<y+height);

			if (result)
			{
				// Only a press that starts inside arms dragging; touchX and touchY become the base
				// for the first drag delta.
				scrollState = 1;
				touchX = pointX;
				touchY = pointY;

				Button buttonItem = null;
				StringItem strItem = null;
				ImageItem imgItem = null;
				clickedItemIndex = -1;

				// The scan starts at the first visible slot, and the first hit wins.
				for(int index=paintStartIndex;index<lastItemIndex;index++)
				{
					if (datas[index] != null)
					{
						if (datas[index] instanceof Button)
						{
							buttonItem = (Button) datas[index];

							if (buttonItem.isPressed(pointX, pointY))
							{
								clickedItemIndex = index;
								break;
							}
						}
						else if (datas[index] instanceof StringItem)
						{
							strItem = (StringItem) datas[index];

							if (scrollType == VERTICAL)
							{
								// In a column the hit area spans the full view width rather than
								// the item's own width, so tapping anywhere across a row selects
								// it; in a row, the view height is used the same way.
								if ((pointX>strItem.x&&pointX<strItem.x+width)
										&& (pointY>strItem.y&&pointY<strItem.y+strItem.height))
								{
									clickedItemIndex = index;
									break;
								}
							}
							else
							{
								if ((pointX>strItem.x&&pointX<strItem.x+strItem.width)
										&& (pointY>strItem.y&&pointY<strItem.y+height))
								{
									clickedItemIndex = index;
									break;
								}
							}
						}
						else if (datas[index] instanceof ImageItem)
						{
							imgItem = (ImageItem) datas[index];

							if (scrollType == VERTICAL)
							{
								if ((pointX>imgItem.x&&pointX<imgItem.x+width)
										&& (pointY>imgItem.y&&pointY<imgItem.y+imgItem.height))
								{
									clickedItemIndex = index;
									break;
								}
							}
							else
							{
								if ((pointX>imgItem.x&&pointX<imgItem.x+imgItem.width)
										&& (pointY>imgItem.y&&pointY<imgItem.y+height))
								{
									clickedItemIndex = index;
									break;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	/* 
	 * for release
	 * */
	public int isReleased(int pointX, int pointY) //returning int because it has to return clickedItemIndex
	{
		// Ends a touch and returns the selected slot or -1. An item counts as clicked only if the
		// press and the release land on the same item and no drag cleared clickedItemIndex in
		// between. While a glide thread is flagged as running, the selection is just dropped.
		if(!startThread)
		{
			if (scrollState==1 && clickedItemIndex>-1)
			{
				scrollState = 0;

				Button buttonItem = null;
				StringItem strItem = null;
				ImageItem imgItem = null;

				// A release outside the view cancels the selection.
				if (pointX>x&&pointX<x+width&& pointY>y&&pointY<y+height)
				{
					scrollState = 1;
					touchX = pointX;
					touchY = pointY;
				}
				else  clickedItemIndex = -1;

				if(scrollState==1)
				{
					boolean result = false;

					// Only the paint range is searched, so a release on an item outside it leaves
					// result false.
					for(int index=paintStartIndex;index<paintEndIndex;index++)
					{
						if (datas[index]!=null)
						{
							if (datas[index] instanceof Button)
							{
								buttonItem = (Button) datas[index];

								if(buttonItem.isReleased(pointX,pointY))
								{
									// Releasing on a different button also ends the scan, with no
									// selection.
									if(clickedItemIndex==index)result=true;
									break;
								}
							}
							else if (datas[index] instanceof StringItem)
							{
								strItem = (StringItem) datas[index];

								if(scrollType==VERTICAL)
								{
									if((pointX>strItem.x&&pointX<strItem.x+width)
											&&(pointY>strItem.y&&pointY<strItem.y+strItem.height))
									{
										if(clickedItemIndex==index)result=true;
									}
								}
								else
								{
									if((pointX>strItem.x&&pointX<strItem.x+strItem.width)
											&&(pointY>strItem.y&&pointY<strItem.y+height))
									{
										if(clickedItemIndex==index)result=true;
									}
								}
							}
							else if (datas[index] instanceof ImageItem)
							{
								imgItem = (ImageItem) datas[index];

								if(scrollType==VERTICAL)
								{
									if((pointX>imgItem.x&&pointX<imgItem.x+width)
											&&(pointY>imgItem.y&&pointY<imgItem.y+imgItem.height))
									{
										if(clickedItemIndex==index)result=true;
									}
								}
								else
								{
									if((pointX>imgItem.x&&pointX<imgItem.x+imgItem.width)
											&&(pointY>imgItem.y&&pointY<imgItem.y+height))
									{
										if(clickedItemIndex==index)result=true;
									}
								}
							}
						}
					}

					// The touch is over either way, so dragging stops until the next press.
					scrollState = 0;
					if(!result)clickedItemIndex=-1;
				}
				// Every button goes back to state 0 after a release, whether or not one was
				// selected.
				for(byte i = 0; i < lastItemIndex; i++)
					if(datas[i] instanceof Button)
					{
						buttonItem = (Button)datas[i];
						buttonItem.buttonState = 0;
					}
			}
			else
			{
				scrollState = 0;
				clickedItemIndex = -1;
			}

			//moving contents and scroll bar in thread
			// The content's offset and overflow on the scroll axis.
			int offset = scrollType == VERTICAL ? dataY-y : dataX-x;
			int remaining = scrollType == VERTICAL ? remainingHeight : remainingWidth;
			if (Math.abs(speed) > 0)
			{
				// When out of bounds speed is zeroed so the thread only springs back.
				if(offset>0)
				{
					speed = 0;
				}
				else if(offset<-remaining)speed = 0;
				else if(speed > 40) speed = 40;
				else if(speed < -40)speed = -40;

				startThread();
			}
			else if(offset>0)startThread();
			else if(offset<-remaining)startThread();
		}
		else clickedItemIndex=-1;

		return clickedItemIndex;
	}
	/**
	 * Does nothing when the content fits the view. Otherwise it starts a thread that loops while
	 * startThread is true. Each pass increments counter and acts only once counter exceeds 80,
	 * which spaces the moves out, with 20 millisecond sleeps between them.
	 */
	protected void startThread()
	{
		if (canScroll)
		{
			startThread = true;

			thread = new Thread()
			{

				public void run()
				{
					while(startThread)
					{
						// Fling phase: each step moves the content by speed and then decays speed
						// by 2 toward zero, with no bounds check, so the content can overshoot.
						// From a speed of 40 the content travels 40+38+...+2 = 420 pixels over 20
						// steps.
						if(speed != 0)
						{
							counter++;
							if(counter> 80)
							{
								if(scrollType == VERTICAL)
								{
									int beforeDataY = dataY;
									dataY += speed;
									moveTheContentInY(dataY-beforeDataY);
									// The bar follows the scroll offset divided by the ratio: with
									// y 10, content scrolled 300 up and a ratio of 3, the bar sits
									// at 10+100 = 110.
									scrollBarY = y + (y-dataY) / scrollRatio;
								}
								else if(scrollType == HORIZONTAL)
								{
									int beforeDataX = dataX;
									dataX += speed;
									moveTheContentInX(dataX-beforeDataX);
									scrollBarX = x + (x-dataX) / scrollRatio;
								}

								// Resetting counter makes each fling step wait through another 81
								// passes.
								counter = 0;

								if(speed > 0){
									speed -=2;
									if(speed < 0)speed = 0;
								}
								else if(speed < 0){
									speed +=2;
									if(speed > 0)speed = 0;
								}

								if(speed != 0){
									try{Thread.sleep(20);}
									catch(Exception error){}   
								}    
							}
						}
						else
						{
							// Spring-back phase, entered once speed has decayed to zero: content
							// past either end moves 20 pixels per step, clamped to stop exactly at
							// the bound. Once it is within bounds the flag clears and the loop
							// ends.
							counter++;
							if(counter> 80)
							{
								if(scrollType == VERTICAL)
								{
									if(dataY>y) 
									{
										int beforeDataY = dataY;
										dataY -= 20;
										if(dataY < y)dataY = y;
										moveTheContentInY(dataY-beforeDataY);
										try
										{Thread.sleep(20);}
										catch(Exception error)
										{}   
									}
									else if(dataY < y-remainingHeight)
									{
										int beforeDataY = dataY;
										dataY += 20;
										// The lower bound, y minus the overflow, lines the
										// content's far end up with the view's far end.
										if(dataY > y-remainingHeight)dataY = y-remainingHeight;
										moveTheContentInY(dataY-beforeDataY);
										try
										{Thread.sleep(20);}
										catch(Exception error)
										{}   
									}
									else startThread = false;

									scrollBarY = y + (y-dataY) / scrollRatio;  
								}
								else if(scrollType == HORIZONTAL)
								{
									if(dataX>x) 
									{
										int beforeDataX = dataX;
										dataX -= 20;
										if(dataX < x)dataX =x;
										moveTheContentInX(dataX-beforeDataX);
										try{
											Thread.sleep(20);
										}
										catch(Exception error){}
									}
									else if(dataX < x-remainingWidth)
									{
										int beforeDataX = dataX;
										dataX += 20;
										if(dataX > x-remainingWidth)dataX = x-remainingWidth;
										moveTheContentInX(dataX-beforeDataX);
										try
										{Thread.sleep(20);}
										catch(Exception error)
										{}   
									}
									else startThread = false;

									scrollBarX = x + (x-dataX) / scrollRatio;  
								}
							}
						}
					}
				}
			};

			thread.start();
		}
	}
	/**
	 * Drags the content while a press that began inside the view is active and the point stays
	 * inside. The pointer delta is added to dataY or dataX without clamping, so content can be
	 * pulled past its ends until the release springs it back. speed keeps the last delta, which
	 * isReleased turns into the fling speed. The tap selection is cleared, so any drag cancels a
	 * click.
	 */
	public void isScrolled(int pointX, int pointY)
	{
		if (canScroll&&scrollState==1&&(pointX>x&&pointX<x+width)&&(pointY>y&&pointY<y+height))
		{
			if (scrollType==VERTICAL)
			{
				int beforeDataY = dataY;

				if(scrollState==1)
				{
					dataY += (pointY-touchY);
					touchY = pointY;
				}
				moveTheContentInY(dataY-beforeDataY);
				speed = dataY-beforeDataY;

			}
			else if (scrollType==HORIZONTAL)
			{
				int beforeDataX = dataX;

				if(scrollState==1)
				{
					dataX += (pointX-touchX);
					touchX = pointX;
				}
				moveTheContentInX(dataX-beforeDataX);
				speed = dataX-beforeDataX;
			}

			clickedItemIndex = -1;

			if(scrollType==VERTICAL) scrollBarY = y + (y-dataY) / scrollRatio;
			else if(scrollType==HORIZONTAL) scrollBarX = x + (x-dataX) / scrollRatio;
		}
	}
	/**
	 * Performs the same steps as isScrolled on the same fields.
	 */
	public void isScrolled1(int pointX, int pointY)
	{
		if (canScroll&&scrollState==1&&(pointX>x&&pointX<x+width)&&(pointY>y&&pointY<y+height))
		{
			if (scrollType==VERTICAL)
			{
				int beforeDataY = dataY;

				if(scrollState==1)
				{
					dataY += (pointY-touchY);
					touchY = pointY;
				}
				moveTheContentInY(dataY-beforeDataY);
				speed = dataY-beforeDataY;

			}
			else if (scrollType==HORIZONTAL)
			{
				int beforeDataX = dataX;

				if(scrollState==1)
				{
					dataX += (pointX-touchX);
					touchX = pointX;
				}
				moveTheContentInX(dataX-beforeDataX);
				speed = dataX-beforeDataX;
			}

			clickedItemIndex = -1;

			if(scrollType==VERTICAL) scrollBarY = y + (y-dataY) / scrollRatio;
			else if(scrollType==HORIZONTAL) scrollBarX = x + (x-dataX) / scrollRatio;
		}
	}
	protected void destroy()
	{
		// A glide thread sees this at its next loop check and stops; the nulled slots are then
		// skipped by the paint and touch loops.
		startThread = false;

		int n = datas.length;

		for(byte i = 0; i < n; i++)datas[i] = null;
	}

	/**
	 * Draws only the slots in the paint range, and of those only items that overlap the view
	 * rectangle. The clip is widened by 1 pixel on each side so outlines on the view edge still
	 * show. A selected StringItem or ImageItem gets a red outline after it is drawn; in a column,
	 * the image outline spans the full view width, matching the hit area.
	 */
	public void paint(Graphics g)
	{
		Button buttonItem = null;
		StringItem strItem = null;
		ImageItem imgItem = null;

		g.setClip(x-1, y-1, width+2, height+2);

		if(paintStartIndex==-1)paintStartIndex=0;
		if(paintEndIndex==-1)paintStartIndex=lastItemIndex;

		for (int i = paintStartIndex; i < paintEndIndex; i++)
		{
			if (datas[i] != null)
			{
				if (datas[i] instanceof Button)
				{
					buttonItem = (Button) datas[i];

					// Strict overlap test, so an item that only touches the view's edge is not
					// drawn.
					if ((x<buttonItem.x+buttonItem.width&&buttonItem.x<x+width)&&((y<buttonItem.y+buttonItem.height&&buttonItem.y<y+height)))
					{
						buttonItem.paint(g);
					}
				}
				else if (datas[i] instanceof StringItem)
				{
					strItem = (StringItem) datas[i];

					if ((x<strItem.x+strItem.width&&strItem.x<x+width)&&(y<strItem.y+strItem.height&&strItem.y<y+height))
					{
						strItem.paint(g);
						if(i==clickedItemIndex)
						{
							g.setColor(0xFF0000);
							g.drawRect(strItem.x,strItem.y,strItem.width,strItem.height);
						}
					}
				}
				else if (datas[i] instanceof ImageItem)
				{
					imgItem = (ImageItem) datas[i];

					if ((x<imgItem.x+imgItem.width&&imgItem.x<x+width)&&(y<imgItem.y+imgItem.height&&imgItem.y<y+height))
					{
						imgItem.paint(g);

						if(i==clickedItemIndex)
						{
							g.setColor(0xFF0000);
							if(scrollType == VERTICAL)g.drawRect(imgItem.x, imgItem.y, width, imgItem.height);
							else g.drawRect(imgItem.x, imgItem.y, imgItem.width, height);
						}
					}
				}
			}
		}

		// Clip is restored to the full canvas for later drawing.
		g.setClip(0, 0,context.getWidth(),context.getHeight());  
		buttonItem = null;
		strItem = null;
		imgItem = null;
	}
		// Image items get a white background, plus a highlight border when selected
		public void paintOnWhite(Graphics g)
		{
			// Buttons and strings are drawn as in paint. For an image, the orange fill goes first,
			// 4 pixels beyond the image on each side, then a white fill 2 pixels beyond, so a
			// selected image shows a 2-pixel orange ring around a white frame.
			Button buttonItem = null;
			StringItem strItem = null;
			ImageItem imgItem = null;

			g.setClip(x-1, y-1, width+2, height+2);

			if(paintStartIndex==-1)paintStartIndex=0;
			if(paintEndIndex==-1)paintStartIndex=lastItemIndex;

			for (int i = paintStartIndex; i < paintEndIndex; i++)
			{
				if (datas[i] != null)
				{
					if (datas[i] instanceof Button)
					{
						buttonItem = (Button) datas[i];

						if ((x<buttonItem.x+buttonItem.width&&buttonItem.x<x+width)&&((y<buttonItem.y+buttonItem.height&&buttonItem.y<y+height)))
						{
							buttonItem.paint(g);
						}
					}
					else if (datas[i] instanceof StringItem)
					{
						strItem = (StringItem) datas[i];

						if ((x<strItem.x+strItem.width&&strItem.x<x+width)&&(y<strItem.y+strItem.height&&strItem.y<y+height))
						{
							strItem.paint(g);
							if(i==clickedItemIndex)
							{
								g.setColor(0xFF0000);
								g.drawRect(strItem.x,strItem.y,strItem.width,strItem.height);
							}
						}
					}
					else if (datas[i] instanceof ImageItem)
					{
						imgItem = (ImageItem) datas[i];

						if ((x<imgItem.x+imgItem.width&&imgItem.x<x+width)&&(y<imgItem.y+imgItem.height&&imgItem.y<y+height))
						{
							//rect border for the selected item
							if(i==clickedItemIndex)
							{
								g.setColor(0xFF9000);//highlight colour
								//the rect painting depends upon the image's alignment
								if(imgItem.alignment == (Graphics.VCENTER | Graphics.HCENTER))
								{
									// A centred image's rectangle is centred on the slot's middle,
									// and in a column the slot is as wide as the view. Example: a
									// slot at x 0 in a 100-wide view with a 40-wide image gives a
									// left edge of 0+50-20-4 = 26 and a width of 48.
									if(scrollType == HORIZONTAL)g.fillRect(imgItem.x+(imgItem.width>>1)-(imgItem.img.getWidth()>>1)-4, imgItem.y+(height>>1)-(imgItem.img.getHeight()>>1)-4, imgItem.img.getWidth()+8, imgItem.img.getHeight()+8);
									else g.fillRect(imgItem.x+(width>>1)-(imgItem.img.getWidth()>>1)-4, imgItem.y+(imgItem.height>>1)-(imgItem.img.getHeight()>>1)-4, imgItem.img.getWidth()+8, imgItem.img.getHeight()+8);
								}
								else
								{
									// Images that are not centred use the item's stored box, which
									// includes any margins.
									g.fillRect(imgItem.x-4, imgItem.y-4, imgItem.width+4, imgItem.height+4);
								}
							}
							//the background is always painted
							g.setColor(0xFFFFFF);
							if(imgItem.alignment == (Graphics.VCENTER | Graphics.HCENTER))
							{
								if(scrollType == HORIZONTAL)g.fillRect(imgItem.x+(imgItem.width>>1)-(imgItem.img.getWidth()>>1)-2, imgItem.y+(height>>1)-(imgItem.img.getHeight()>>1)-2, imgItem.img.getWidth()+4, imgItem.img.getHeight()+4);
								else g.fillRect(imgItem.x+(width>>1)-(imgItem.img.getWidth()>>1)-2, imgItem.y+(imgItem.height>>1)-(imgItem.img.getHeight()>>1)-2, imgItem.img.getWidth()+4, imgItem.img.getHeight()+4);
							}
							else
							{
								g.fillRect(imgItem.x-2, imgItem.y-2, imgItem.width+4, imgItem.height+4);
							}
							// The image is drawn last so it sits on top of both fills.
							imgItem.paint(g);
						}
					}
				}
			}

			g.setClip(0, 0,context.getWidth(),context.getHeight());  
			buttonItem = null;
			strItem = null;
			imgItem = null;
		}
		// Every item is an ImageItem painted over its colour from the palette row at index
		public void paintOnColors(Graphics g,int index)
		{
			// Casts every filled slot to ImageItem, so only images may have been added; a Button
			// or StringItem here would throw ClassCastException. Slot i takes the colour at
			// position i of the palette row, so that row needs at least as many entries as there
			// are items.
			ImageItem imgItem = null;

			g.setClip(x-1, y-1, width+2, height+2);

			if(paintStartIndex==-1){paintStartIndex=0;}
			if(paintEndIndex==-1){paintStartIndex=lastItemIndex;}

			for (int i = paintStartIndex; i < paintEndIndex; i++)
			{
				if (datas[i] != null)
				{
					imgItem = (ImageItem) datas[i];

					if ((x<imgItem.x+imgItem.width&&imgItem.x<x+width)&&(y<imgItem.y+imgItem.height&&imgItem.y<y+height))
					{
						//rect border for the selected item
						if(i==clickedItemIndex)
						{
							g.setColor(0xFF9000);//highlight colour
							//the rect painting depends upon the image's alignment
							if(imgItem.alignment == (Graphics.VCENTER | Graphics.HCENTER))
							{
								if(scrollType == HORIZONTAL)g.fillRect(imgItem.x+(imgItem.width>>1)-(imgItem.img.getWidth()>>1)-4, imgItem.y+(height>>1)-(imgItem.img.getHeight()>>1)-4, imgItem.img.getWidth()+8, imgItem.img.getHeight()+8);
								else g.fillRect(imgItem.x+(width>>1)-(imgItem.img.getWidth()>>1)-4, imgItem.y+(imgItem.height>>1)-(imgItem.img.getHeight()>>1)-4, imgItem.img.getWidth()+8, imgItem.img.getHeight()+8);
							}
							else
							{
								g.fillRect(imgItem.x-4, imgItem.y-4, imgItem.width+4, imgItem.height+4);
							}
						}
						g.setColor(ComicsCreatorCanvas.colorPallet[index][i]);
						if(imgItem.alignment == (Graphics.VCENTER | Graphics.HCENTER))
						{
							// The swatch is a rounded rectangle with 35-pixel arcs, inset 5 pixels
							// on each side of the image; a 40-pixel image gets a 30-pixel swatch,
							// and the image is drawn over it.
							if(scrollType == HORIZONTAL)g.fillRoundRect(imgItem.x+(imgItem.width>>1)-(imgItem.img.getWidth()>>1)+5, imgItem.y+(height>>1)-(imgItem.img.getHeight()>>1)+5, imgItem.img.getWidth()-10, imgItem.img.getHeight()-10,35,35 );
							else g.fillRoundRect(imgItem.x+(width>>1)-(imgItem.img.getWidth()>>1)+5, imgItem.y+(imgItem.height>>1)-(imgItem.img.getHeight()>>1)+5, imgItem.img.getWidth()-10, imgItem.img.getHeight()-10,35,35 );
						}
						else
						{
							g.fillRoundRect(imgItem.x, imgItem.y, imgItem.width, imgItem.height,35,35);
						}
						imgItem.paint(g);
					}
				}
			}

			// Restores a full-canvas clip, as paint does.
			g.setClip(0, 0,context.getWidth(),context.getHeight());  
			imgItem = null;
		}
}
