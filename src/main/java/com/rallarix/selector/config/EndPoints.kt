/*
 * Fixed endpoint pairs, one per InternalEnvironment value, each holding the address of the signed
 * configuration JWT and of the JWKS certificate set, the standard key-set form for checking such
 * tokens; ConfigProvider maps the current environment to one of them.
 */
package com.rallarix.selector.config

/**
 * Definition of the configuration endpoints.
 */
internal sealed class EndPoints(
  public val jwt: String,
  public val jwks: String
) {
  internal data object Acceptance : EndPoints(
    jwt =
    "https://config.acc.payment-sdk.example/selector_sdk_android/public/selector_sdk_android.jwt",
    jwks = "https://config.acc.payment-sdk.example/certificates"
  )

  internal data object Beta : EndPoints(
    jwt =
    "https://config.beta.payment-sdk.example/selector_sdk_android/public/selector_sdk_android.jwt",
    jwks = "https://config.beta.payment-sdk.example/certificates"
  )

  internal data object PreProduction : EndPoints(
    jwt =
    "https://config.preprod.payment-sdk.example/selector_sdk_android/public/selector_sdk_android.jwt",
    jwks = "https://config.preprod.payment-sdk.example/certificates"
  )

  /**
   * Chosen by default, since SelectorState starts in PRODUCTION.
   */
  internal data object Production : EndPoints(
    jwt =
    "https://config.payment-sdk.example/selector_sdk_android/public/selector_sdk_android.jwt",
    jwks = "https://config.payment-sdk.example/certificates"
  )
}
