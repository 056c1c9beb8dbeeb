/*
 * Chooses configuration endpoints from the environment in SelectorState, read afresh on every
 * endpoints access, so a later initialize call changes the result.
 */
package com.rallarix.selector.config

import com.rallarix.selector.SelectorState
import com.rallarix.selector.entities.InternalEnvironment

internal class ConfigProvider(
  private val selectorState: SelectorState
) {
  internal final val endpoints: EndPoints
    get() = when (selectorState.environment) {
      InternalEnvironment.PRODUCTION -> EndPoints.Production
      InternalEnvironment.BETA -> EndPoints.Beta
      InternalEnvironment.PREPRODUCTION -> EndPoints.PreProduction
      InternalEnvironment.ACCEPTANCE -> EndPoints.Acceptance
    }

}
