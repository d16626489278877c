package com.github.chrisbanes.photoview;

public interface OnPhotoTapListener {
}
