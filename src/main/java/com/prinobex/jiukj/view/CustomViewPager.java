/*
 * Turns pages by itself on a timer. startAutoScroll posts message 0 after interval, and
 * ScrollHandler answers each one by moving one page and posting the next, so the loop runs until
 * stopAutoScroll removes the pending message. dispatchTouchEvent decides, from the drag angle,
 * whether the parent may take the gesture. onTouchEvent pauses the timer while a finger is down
 * and restarts it on release. Page animations run through a ScaledScroller, which injectScroller
 * puts in place of the built-in scroller by reflection when the pager is built, so
 * setScrollDurationFactor can stretch them.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    /**
     * 默认滚动间隔
     */
    private static final long DEFAULT_INTERVAL = 1500;

    /**
     * 滚动到左
     */
    private static final int SCROLL_DIRECTION_LEFT = 0;

    /**
     * 滚动到右
     */
    private static final int SCROLL_DIRECTION_RIGHT = 1;

    /**
     * 到滑动边界不执行任何操作
     */
    private static final int SLIDE_BORDER_MODE_NONE = 0;

    /**
     * 自动滚动间隔
     */
    private long interval = DEFAULT_INTERVAL;

    /**
     * 滚动顺序，参见SCROLL_DIRECTION_*常量
     */
    private int direction = SCROLL_DIRECTION_RIGHT;

    /**
     * 允许循环滚动
     */
    private boolean cycle = true;

    /**
     * 触摸或拖动的时候停止滚动
     */
    private boolean stopScrollWhenTouch = true;

    /**
     * 手动滑动到了最大索引或第一个索引时的执行动作，取值参见SLIDE_BORDER_MODE_*
     */
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;

    /**
     * 循环滚动越过边界跳转时是否使用动画
     */
    private boolean borderAnimation = true;

    /**
     * 是否正在自动滚动
     */
    private boolean autoScrolling = false;

    /**
     * 在触摸完毕后恢复滚动
     */
    private boolean resumeAfterTouch = false;

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that builds the
     * view.
     */
    private Handler handler;

    private float lastTouchX = 0;

    private float lastTouchY = 0;

    /**
     * Position of the last ACTION_DOWN, used to measure the drag on each ACTION_MOVE.
     */
    private float downX, downY;

    /**
     * Set by injectScroller. It stays null if the injection threw.
     */
    private ScaledScroller scroller = null;

    /**
     * 是否正在触摸
     */
    private boolean touching = false;

    /**
     * 内部私有定位消息handler，封装设置下一页滑动到Message内
     */
    private class ScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //如果是我们定义的"需要滚动到下一页"消息
            if (msg.what == 0) {
                // The next message is posted whether or not the page actually moved, so the timer
                // keeps firing on a non-cycling pager left at its border.
                scrollToNext();
                //递归发送当前消息，以形成循环调用的效果
                scheduleScroll(interval);
            }
        }
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化消息Handler和scroller
     */
    private void init() {
        handler = new ScrollHandler();
        injectScroller();
    }

    /**
     * 通过反射修改mScroller(源头就是这个掌管着ViewGroup的滚动)
     */
    private void injectScroller() {
        // ViewPager's field "mScroller" is replaced by a ScaledScroller built from its static
        // "sInterpolator". Any failure is just printed, and scroller then stays null.
        try {
            //scroller(处理ViewPager滚动的源头)
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            // The fields are not public, so access has to be opened before they can be read or
            // written.
            scrollerField.setAccessible(true);
            //ViewPager的滚动插值器
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // sInterpolator is static, which is why it is read with a null instance.
            scroller = new ScaledScroller(getContext(), (Interpolator)
                    interpolatorField.get(null));
            //scrollerField的值设置成scroller，后者已经重写了一些功能
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On DOWN, ancestors are barred from intercepting. On MOVE, they stay barred only while
        // the drag from the down point is more horizontal than vertical. For example, 30 px across
        // and 10 px down keeps the gesture, while 10 px across and 30 px down hands it to a
        // vertically scrolling parent. UP or CANCEL lets them intercept again.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX=ev.getX();
                downY=ev.getY();
                this.getParent().requestDisallowInterceptTouchEvent(true);

                Log.i("AutoScrollViewPager","dispatchTouchEvent,ACTION_DOWN");
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.getParent().requestDisallowInterceptTouchEvent(false);

                Log.i("AutoScrollViewPager","dispatchTouchEvent,ACTION_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                if(Math.abs(ev.getX()-downX)>Math.abs(ev.getY()-downY))
                {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    Log.i("AutoScrollViewPager","dispatchTouchEvent,ACTION_MOVE,true");
                }else
                {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    Log.i("AutoScrollViewPager","dispatchTouchEvent,ACTION_MOVE,false");
                }
                break;
        }
        // The event is always passed on to ViewPager, whatever the parent flag.
        return super.dispatchTouchEvent(ev);
    }

    public int getDirection() {
        // Any value other than LEFT is reported as RIGHT, which matches how scrollToNext treats
        // it.
        return (direction == SCROLL_DIRECTION_LEFT ? SCROLL_DIRECTION_LEFT
                : SCROLL_DIRECTION_RIGHT);
    }

    public long getInterval() {
        return interval;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    /**
     * 开始滑动
     */
    public void startAutoScroll() {
        autoScrolling = true;
        scheduleScroll(interval);
    }

    /**
     * 在每个滚动间隔后执行滚动
     * @param delayTimeInMills 延时，毫秒
     */
    private void scheduleScroll(long delayTimeInMills) {
        // Clearing first keeps at most one scroll message pending, so calling startAutoScroll
        // twice does not double the pace.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    /**
     * 停止滚动
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(0);
    }

    /**
     * 滚动到下一页
     */
    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        int totalCount;
        // The assignment sits inside the condition. With no adapter, or 0 or 1 page, nothing
        // moves.
        if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
            return;
        }

        // Example with 5 pages: going right from page 4 gives 5, which equals totalCount, so the
        // pager jumps to page 0 if cycle is set and otherwise stays put. Going left from page 0
        // gives -1, which jumps to page 4.
        int nextItem = (direction == SCROLL_DIRECTION_LEFT ? currentItem - 1
                : currentItem + 1);
        if (nextItem < 0) {
            if (cycle) {
                //第0页后退，滚动到最后一页
                setCurrentItem(totalCount - 1, borderAnimation);
            }
        } else if (nextItem == totalCount) {
            if (cycle) {
                //滑动到末尾时，自动到达第一个
                setCurrentItem(0, borderAnimation);
            }
        } else {
            setCurrentItem(nextItem, true);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            default:
                break;
        }

        // The pager pauses only if auto scrolling was running, and it remembers to resume. If
        // scrolling was already stopped, lifting the finger does not start it. On resume, the next
        // page turn waits a full interval.
        if (stopScrollWhenTouch) {
            if (touching) {
                //触摸中暂停滚动
                if (autoScrolling) {
                    resumeAfterTouch = true;
                    stopAutoScroll();
                }
            } else if (resumeAfterTouch) {
                //停止触摸则启动滚动
                resumeAfterTouch = false;
                startAutoScroll();
            }
        }

        return super.onTouchEvent(ev);
    }

    public void setBorderAnimation(boolean animation) {
        this.borderAnimation = animation;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Multiplies page animation time. For example, 2 makes each page change take twice as long.
     */
    public void setScrollDurationFactor(double factor) {
        scroller.setDurationFactor(factor);
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }
}
