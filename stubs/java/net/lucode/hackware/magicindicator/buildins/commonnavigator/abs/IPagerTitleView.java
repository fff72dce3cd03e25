/*
 * Stand-in for the MagicIndicator library, which no registry serves: a tab title (a View) of a
 * CommonNavigator, told how the pager moves.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The pager moves towards this title's page; percent runs from 0 to 1. */
    void onEnter(int index, int totalCount, float percent);

    /** The pager moves away from this title's page; percent runs from 0 to 1. */
    void onLeave(int index, int totalCount, float percent);
}
