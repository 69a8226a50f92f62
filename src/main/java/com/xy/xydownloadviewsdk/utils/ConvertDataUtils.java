/*
 * Copies fields between ClassBean and ClassEntity in both directions and builds a CourseBean from
 * a CourseEntity.
 */
package com.xy.xydownloadviewsdk.utils;

import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.bean.CourseBean;
import com.xy.xydownloadviewsdk.dao.entity.ClassEntity;
import com.xy.xydownloadviewsdk.dao.entity.CourseEntity;

public class ConvertDataUtils {
    public static ClassEntity convertClassEntity(ClassBean classBean) {
        ClassEntity classEntity = new ClassEntity();
        classEntity.setName(classBean.getTitle());
        // A new entity starts with an empty path, and no current size is copied into it.
        classEntity.setPath("");
        classEntity.setId(classBean.getId());
        classEntity.setStatus(classBean.getStatus());
        classEntity.setCourseId(classBean.getCourseId());
        classEntity.setTotalSize(classBean.getSize());
        return classEntity;
    }

    public static ClassBean convertClassBean(ClassEntity entity) {
        ClassBean classBean = new ClassBean();
        classBean.setTitle(entity.getName());
        // The downloaded size comes from the entity's current size.
        classBean.setDownSize(entity.getCurrentSize());
        // Only status 3 survives the conversion back. Any other stored status, such as 1 or 2,
        // becomes 0.
        if (entity.getStatus() == 3) {
            classBean.setStatus(3);
        } else {
            classBean.setStatus(0); // 当前课程未下载
        }
        classBean.setCourseId(entity.getCourseId());
        classBean.setSize(entity.getTotalSize());
        classBean.setId(entity.getId());
        classBean.setSize(entity.getTotalSize());
        return classBean;
    }

    public static CourseBean convertCourseBean(CourseEntity entity) {
        // The last constructor argument is always 0, whatever the entity holds.
        return new CourseBean(entity.getId(), entity.getName(), entity.getImg(), 0);
    }
}
