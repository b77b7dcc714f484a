/*
 * Holds default layout entries for clock-face items: each ItemPosition stores an x, a y and a
 * size, and the single PositionDefault instance def names one entry for each date, time, battery
 * and label item.
 */
package com.meltero.bearclaw;

//デフォルト位置

public class ItemDefault {
    class ItemPosition{
        float x,y;
        float size;

        ItemPosition(float _x,float _y,float _size){
            x=_x;
            y=_y;
            size=_size;
        }

    }

    final PositionDefault def=new PositionDefault();

    /**
     * Every coordinate and size lies between 0 and 1; hour and minute share a y of 0.54 and a size
     * of 0.25, and the two dots share an x of 0.45 and differ only in y.
     */
    class PositionDefault{
        ItemPosition
                year = new ItemPosition(0.175f,0.14f,0.13f),
                month = new ItemPosition( 0.464f ,0.14f,0.13f ),
                day = new ItemPosition(0.67f,0.14f,0.13f),
                week = new ItemPosition(0.92f,0.171f,0.08f),
                am_pm = new ItemPosition(0.02f,0.435f,0.05f),
                hour	 = new ItemPosition(0.26f,0.54f,0.25f),
                dot1	 = new ItemPosition(0.45f,0.47f,0.22f),
                dot2	 = new ItemPosition(0.45f,0.61f,0.22f),
                minute	= new ItemPosition(0.64f,0.54f,0.25f),
                second	= new ItemPosition(0.9f,0.62f,0.13f),

                battery_number = new ItemPosition(0.9f,0.92f,0.06f),
                battery_gauge = new ItemPosition(0.695f,0.92f,0.12f),

                label_year = new ItemPosition(0.142f,0.3f,0.025f),
                label_month = new ItemPosition(0.42f,0.3f,0.025f),
                label_day = new ItemPosition(0.645f,0.3f,0.025f),
                label_hour = new ItemPosition(0.22f,0.81f,0.035f),
                label_minute = new ItemPosition(0.58f,0.81f,0.035f),
                label_second = new ItemPosition(0.83f,0.81f,0.035f),

                label_battery = new ItemPosition(0.045f,0.935f,0.025f),
                label_percent = new ItemPosition(0.95f,0.96f,0.035f);
    }
}
