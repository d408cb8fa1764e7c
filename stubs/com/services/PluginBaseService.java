// Stand-in for the maker's framework (no registry serves it): the base of plug-in services.
package com.services;

import android.app.Service;

public abstract class PluginBaseService extends Service
{
}
