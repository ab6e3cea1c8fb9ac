/*
 * Holds one charging session as start and end times, start and end battery percentages, and the
 * moment overcharging began, and derives durations and the percentage gained from them. It is
 * passed between components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order (long, int, long, int, long), or every value read back shifts.
 */
package com.tormerio.chargingreport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一份充电报告，记录充电参数
 */

public class ChargingReport implements Parcelable {
	public static final Parcelable.Creator<ChargingReport> CREATOR = new Parcelable.Creator<ChargingReport>() {
		public ChargingReport createFromParcel(final Parcel in) {
			return new ChargingReport(in);
		}
		public ChargingReport[] newArray(final int size) {
			return new ChargingReport[size];
		}
	};
	final long startTime;
	private final int startPercent;
	private final long endTime;
	final int endPercent;
	/**
	 * 0 means no overcharge happened; getOverChargingDuration relies on this.
	 */
	final long overChargeStartTime;

	ChargingReport(long startTime, int startPercent, long endTime, int endPercent, long overChargeStartTime) {
		this.startTime = startTime;
		this.startPercent = startPercent;
		this.endTime = endTime;
		this.endPercent = endPercent;
		this.overChargeStartTime = overChargeStartTime;
	}

	protected ChargingReport(Parcel in) {
		startTime = in.readLong();
		startPercent = in.readInt();
		endTime = in.readLong();
		endPercent = in.readInt();
		overChargeStartTime = in.readLong();
	}

	/**
	 * 获取过充时长，如果没有过充返回 0
	 */
	public final long getOverChargingDuration() {
		// Example: overcharging from 1,000 to an end time of 91,000 gives 90,000. With no
		// overcharge the start stays 0 and the result is 0, not the whole end time.
		return overChargeStartTime != 0 ? endTime - overChargeStartTime : 0;
	}

	/**
	 * 获取充电电量百分比
	 */
	public final int getChargingPercentage() {
		// Negative if the level dropped: 30 to 25 gives -5, which the unplug screen clamps to 0.
		return endPercent - startPercent;
	}

	/**
	 * 获取总充电时长
	 */
	public final long getChargingDuration() {
		return endTime - startTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "getOverChargingDuration = " + getOverChargingDuration() + "\ngetChargingPercentage = " +
				getChargingPercentage() + "\ngetChargingDuration = " + getChargingDuration();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(startTime);
		dest.writeInt(startPercent);
		dest.writeLong(endTime);
		dest.writeInt(endPercent);
		dest.writeLong(overChargeStartTime);
	}
}
