/*
 * Runs every 30 s on ScreenStateMonitor's scheduler. While the screen is on and the toolbar is
 * built, it refetches the CPU temperature, updates the CPU icon, then posts a full rebuild to the
 * main thread.
 */
package com.dorsaria.toolbar;

import com.dorsaria.charging.PanelUtils;
import com.dorsaria.cpucooler.CpuTemperatureManager;
import com.dorsaria.cpucooler.settings.TemperatureUnits;
import com.dorsaria.manager.ScreenStateMonitor;

public final class ToolbarRefreshTask implements Runnable {

	private final NotificationToolbar toolbar;

	public ToolbarRefreshTask(NotificationToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void run() {
		if (ScreenStateMonitor.SingletonHolder.getInstance().screenOn) {
			if (toolbar.notificationManager == null || toolbar.remoteViews == null
					|| toolbar.notification == null) {
				return;
			}

			toolbar.cpuTemperature = CpuTemperatureManager.getInstance().getCpuTemperatureCelsius();
			// Only Fahrenheit countries report the reading through PanelUtils.
			if (TemperatureUnits.isFahrenheitCountry()) {
				PanelUtils.reportCpuTemperature(toolbar.cpuTemperature);
			} else {
				new StringBuilder().append("updateCpuCooler mCpuTemperature Celsius = ").append(toolbar.cpuTemperature);
			}

			// Update cpu cooler icon.
			toolbar.updateCpuCoolerIcon(false, false);
			// The rebuild runs on the main thread through the toolbar's mainHandler.
			toolbar.mainHandler.post(toolbar::updateNotification);
		}
	}
}
