package com.braveren.coloringlib;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

/**
 * Slides a view in and out of its place: up from below the display (or its own height) and back
 * down, or in from the left and back out. The view keeps its layout; only its drawing moves.
 * enable() and disable() switch it and the children added here together.
 */
public class MovingView {
    private final View view;
    private final Point display;
    private final ArrayList<View> children = new ArrayList<>();
    private Animation.AnimationListener listener;
    private int duration = 400;

    public MovingView(View view, Point display) {
        this.view = view;
        this.display = display;
    }

    public MovingView(View view) {
        this(view, null);
    }

    public void addChild(View child) {
        children.add(child);
    }

    public void setListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.INVISIBLE);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    private void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
        for (View child : children) child.setEnabled(enabled);
    }

    public void moveUp() {
        move(0, 0, distanceY(), 0);
    }

    public void moveDown() {
        move(0, 0, 0, distanceY());
    }

    public void moveRight() {
        move(-distanceX(), 0, 0, 0);
    }

    public void moveLeft() {
        move(0, -distanceX(), 0, 0);
    }

    private float distanceX() {
        return display != null ? display.x : view.getRight();
    }

    private float distanceY() {
        return display != null ? display.y - view.getTop() : view.getHeight();
    }

    private void move(float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
