package com.tormelin.component.core

import com.alibaba.android.arouter.facade.template.IProvider

/** A component of the app (a pay channel, …) reached through its route. */
interface IComponentService : IProvider
