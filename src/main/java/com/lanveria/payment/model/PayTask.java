/*
 * Abstract unit of work: subclasses put the work in execute, and count is public.
 */
package com.lanveria.payment.model;

/**
 * 交给 BTaskManager 线程池执行的任务，count 记录被分派执行的次数
 */
public abstract class PayTask {

	public int count;

	public abstract void execute();
}
