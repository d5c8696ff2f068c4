package com.tormelin.ereader.service.provider

import com.alibaba.android.arouter.facade.template.IProvider

/** A module of the app (report, push) that starts when its init route is navigated. */
interface IModuleService : IProvider
