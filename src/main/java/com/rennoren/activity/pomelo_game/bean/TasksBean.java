/*
 * Holds one task entry as ten String fields, each set and read through plain accessors with no
 * parsing. Counts such as award_num, curr_num and finish_num stay text, so comparing progress
 * means converting them first. A null or non-numeric value fails at that conversion, not here.
 */
package com.rennoren.activity.pomelo_game.bean;

public class TasksBean {
    private String award_num;//奖励数量
    /**
     * Nothing keeps curr_num at or below finish_num. For example, "3" and "5" give 3 of 5 only
     * after both are parsed as numbers, and as strings "10" sorts before "9".
     */
    private String curr_num;//任务完成数
    private String finish_num;//任务完成总数
    /**
     * task_award_type and award_num are set independently, so one can be null while the other
     * holds a value.
     */
    private String task_award_type;//任务奖励类型
    private String task_con;//任务内容
    private String task_id;//任务id
    /**
     * task_st is a separate field from the counts, so it is not recomputed when curr_num or
     * finish_num change.
     */
    private String task_st;//任务进度
    private String task_title;//任务标题
    private String task_type;//任务类型
    private String type_name;//任务名

    public void setAward_num(String award_num) {
        this.award_num = award_num;
    }

    public void setCurr_num(String curr_num) {
        this.curr_num = curr_num;
    }

    public void setFinish_num(String finish_num) {
        this.finish_num = finish_num;
    }

    public void setTask_award_type(String task_award_type) {
        this.task_award_type = task_award_type;
    }

    public void setTask_con(String task_con) {
        this.task_con = task_con;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setTask_st(String task_st) {
        this.task_st = task_st;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getAward_num() {
        return award_num;
    }

    public String getCurr_num() {
        return curr_num;
    }

    public String getFinish_num() {
        return finish_num;
    }

    public String getTask_award_type() {
        return task_award_type;
    }

    public String getTask_con() {
        return task_con;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTask_st() {
        return task_st;
    }

    public String getTask_title() {
        return task_title;
    }

    public String getTask_type() {
        return task_type;
    }

    public String getType_name() {
        return type_name;
    }
}
