package com.contrarywind.adapter;

public interface WheelAdapter {
}
