package com.braravia.calendariomenstrual;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rewsat.mydays.R;

/**
 * A scrollable header with one icon tab per ViewPager page. mTabStrip is its only child, as a
 * HorizontalScrollView allows.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position}
         * is selected.
         */
        int getIndicatorColor(int position);

    }

    ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /*
        Constantes del diseño de los iconos de la cabecera
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private static final int TAB_VIEW_PADDING_DIPS = 16;

    /**
     * Margin in pixels, e.g. 24 dp at density 2.0 is 48 px.
     */
    private int mTitleOffset;

    // Distribuye los pestañeos de la cabecera uniformemente
    private boolean mDistributeEvenly;

    /**
     * Must hold at least one drawable id per adapter page and be set before setViewPager, because
     * the tabs are built from it then.
     */
    private Integer[] mIconResourceArray;

    /**
     * Keyed by tab position and read only while the tabs are built, so descriptions must be set
     * before setViewPager.
     */
    private SparseArray mContentDescriptions = new SparseArray<>();

    // Lo utilizamos para interactuar con el ViewPager que está a la espalda
    ViewPager mViewPager;

    // Un solo listener interno, que se quita del ViewPager anterior al cambiar de ViewPager
    private final InternalViewPagerListener mInternalListener = new InternalViewPagerListener(this);

    final SlidingTabStrip mTabStrip;

    /*
        Constructores de los iconos de la cabecera
    */

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Oculta la barra de desplazamiento horizontal
        setHorizontalScrollBarEnabled(false);
        // Hace que se llene siempre el "viewport" del scroll horizontal
        setFillViewport(true);

        // Diseño de los iconos
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);

        // Añadir la tira de pestañas de la cabecera
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Desplaza la cabecera al icono indicado, por ejemplo, si se desplaza el fragmento
     */
    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Ignores positions reported before any tab exists or past the last tab.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to 0 with no margin. Otherwise mTitleOffset pixels of
            // the preceding content stay visible.
            if (tabIndex > 0 || positionOffset > 0) {
                // Deja un margen a la izquierda de la pestaña
                targetScrollX -= mTitleOffset;
            }

            // HorizontalScrollView clamps the target, so negative values scroll to the start.
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Crea la vista por defecto de una pestaña.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /*
        GESTOR DE LOS RECURSOS DE LOS ICONOS QUE USA LA CABECERA
    */
    public Integer[] getIconResourceArray() {
        return mIconResourceArray;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restores the header to the current page when the view is reattached.
        if (mViewPager != null) {
            // Desplaza la cabecera a la página actual
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Appends tabs without clearing; setViewPager clears the strip first. Needs a pager that
     * already has an adapter.
     */
    public void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener(this);

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext())
                    .inflate(R.layout.tab_layout, mTabStrip, false);
            ImageView iconoCabecera = (ImageView) tabView.findViewById(R.id.tab_layout_icon);

            // Sacamos de nuestro vector el recurso para esa posición
            iconoCabecera.setImageDrawable(ContextCompat.getDrawable(getContext(), getIconResourceArray()[i]));

            if (mDistributeEvenly) {
                // The cast relies on inflation with mTabStrip as parent producing LinearLayout
                // params. Width 0 with weight 1 splits the strip equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            // Establecer el listener y texto descriptivo de cada icono
            tabView.setOnClickListener(tabClickListener);
            String desc = (String) mContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            mTabStrip.addView(tabView);
            // Seleccionamos el icono inicial por defecto
            if (i == mViewPager.getCurrentItem()) {
                // Only the current page's tab starts selected; onPageSelected updates the rest
                // later.
                tabView.setSelected(true);
            }
        }
    }

    public void setContentDescription(int i, String desc) {
        mContentDescriptions.put(i, desc);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        // No se usa
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setIconResourceArray(Integer[] ica) { mIconResourceArray = ica; }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /*
        Función para conectar la cabecera (ViewPager de fragmentos), con el ViewPager (del contenedor de lo fragmentos)
        Y de paso añade las listener
     */
    public void setViewPager(ViewPager viewPager) {
        // Cleared before the new pager is attached, so repeated calls do not duplicate tabs, and
        // the previous pager stops driving this header.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalListener);
            populateTabStrip();
        }
    }

    /*
        Al hacer click en un icono de la barra, dependiendo del fragmento seleccionado, hace scroll
     */
    private static class TabClickListener implements View.OnClickListener {
        /**
         * One instance is shared by all tabs. It finds the tapped tab by identity and selects that
         * page.
         */
        final SlidingTabLayout tabLayout;

        TabClickListener(SlidingTabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabLayout.mTabStrip.getChildCount(); i++) {
                if (v == tabLayout.mTabStrip.getChildAt(i)) {
                    tabLayout.mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /*
        Sincroniza la cabecera con los cambios del ViewPager y avisa al listener externo
     */
    private static class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which equals SCROLL_STATE_IDLE, so a selection before any scroll event
         * still moves the header.
         */
        private int mScrollState;
        final SlidingTabLayout tabLayout;

        InternalViewPagerListener(SlidingTabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabLayout.mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabLayout.mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabLayout.mTabStrip.getChildAt(position);
            // Follows the drag: an offset of 0.5 on a 200 px tab adds 100 px, moving the header
            // halfway to the next tab.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            tabLayout.scrollToTab(position, extraOffset);

            // The external listener is called only after the header has been updated.
            if (tabLayout.mViewPagerPageChangeListener != null) {
                tabLayout.mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (tabLayout.mViewPagerPageChangeListener != null) {
                tabLayout.mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already positions the strip. Scrolling
            // here only when idle covers page changes made without a scroll animation.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabLayout.mTabStrip.onViewPagerPageChanged(position, 0f);
                tabLayout.scrollToTab(position, 0);
            }
            // Selection state is updated for every tab, whatever the scroll state.
            for (int i = 0; i < tabLayout.mTabStrip.getChildCount(); i++) {
                tabLayout.mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (tabLayout.mViewPagerPageChangeListener != null) {
                tabLayout.mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

    }

}
