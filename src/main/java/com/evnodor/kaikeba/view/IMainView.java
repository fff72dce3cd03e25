package com.evnodor.kaikeba.view;

/**
 * A screen with pages that a link can switch.
 */
public interface IMainView {
    void selectPage(int index);
}
