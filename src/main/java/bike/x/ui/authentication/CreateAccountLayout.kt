/*
 * Draws the create-account screen with Compose. CreateAccountLayout builds a
 * CreateAccountViewModel from the email, the navigator and the builders read from the composition.
 * It hands that view model to ViewModelComposable, which renders CreateAccountCard with it. The
 * card reads the title, text, image layers and placeholders from the view model, binds three text
 * fields to its password, name and phone number values, and sends back, chat, background,
 * reveal-password and create-account taps to its methods. Two state flows drive the password mask
 * and the button's enabled state. One FocusRequester is shared between the view model's focus
 * handler and the password field.
 */
package bike.x.ui.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.authentication.CreateAccountViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BackHandler
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.OnboardingImage
import bike.x.ui.common.XBIconButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTextButton
import bike.x.ui.common.XBTextField
import bike.x.ui.common.XBTitleText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder
import bike.x.util.LocalKeyboardBuilder
import bike.x.util.clickableNoRipple

import com.splendo.kaluga.keyboard.ComposeFocusHandler
import com.splendo.kaluga.resources.tinted

@ExperimentalComposeUiApi
@Composable
fun CreateAccountLayout(
    email: String,
    navigator: SelectAccountRoutingNavigator
) {
    // Each `!!` throws unless an enclosing composition provides the alert, HUD and keyboard
    // builders, so this layout must sit under those providers. The focus handler wraps the
    // requester attached to the password field below, which ties the view model's focus handler
    // to that field. Both are remembered, so recompositions keep the view model.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    val keyboardBuilder = LocalKeyboardBuilder.current!!
    // The requester is made here rather than in the card because the same instance must reach both
    // the ComposeFocusHandler and the password field's modifier.
    val focusRequester = remember { FocusRequester() }
    // ViewModelComposable passes the remembered view model back as `it` to the content lambda,
    // which is what the card receives.
    ViewModelComposable(
        remember(email, navigator) {
            CreateAccountViewModel(
                email,
                alertBuilder,
                hudBuilder,
                keyboardBuilder,
                ComposeFocusHandler(focusRequester),
                navigator
            )
        },
        true
    ) {
        // The requester passed here is the same one wrapped by the view model's focus handler, so
        // focus requests from the view model land on the password field.
        CreateAccountCard(
            it,
            focusRequester
        )
    }
}

/**
 * Keeps no state of its own beyond the collected flows and the focus manager, and forwards every
 * user action to a view model method.
 */
@ExperimentalComposeUiApi
@Composable
fun CreateAccountCard(
    viewModel: CreateAccountViewModel,
    focusRequester: FocusRequester
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The system back gesture and the top bar's back arrow both call onBackPressed, so they
        // behave the same way.
        BackHandler(onBack = viewModel::onBackPressed)
        BaseAuthenticationTopBar(
            modifier = Modifier
                .padding(
                    top = LayoutConstants.paddingLarge.dp,
                    bottom = LayoutConstants.paddingLarge.dp
                ),
            navigationAction = viewModel::onBackPressed,
            supportChatAction = viewModel::onChatPressed,
            navigationType = AuthNavigationType.Back,
            isChatButtonVisible = viewModel.isChatButtonVisible
        )
        // Two padding calls stack: medium padding on the sides first, then medium padding below.
        NonElevatedRoundedCard(
            modifier = Modifier
                .padding(
                    horizontal = LayoutConstants.paddingMedium.dp
                )
                .padding(
                    bottom = LayoutConstants.paddingMedium.dp
                ),
            shape = RoundedCornerShape(
                LayoutConstants.cornerRadiusLarge.dp
            )
        ) {
            // The click handler covers the whole inner column, so a tap on an area that no child
            // handles reaches onBackgroundPressed.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = LayoutConstants.paddingMedium.dp
                    )
                    .padding(
                        bottom = LayoutConstants.paddingMedium.dp
                    )
                    .clickableNoRipple {
                        viewModel.onBackgroundPressed()
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Centred on its own through align, even though the column aligns its children to
                // the start.
                OnboardingImage(
                    imageLayers = viewModel.imageLayers,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                )
                XBTitleText(
                    text = viewModel.title,
                    modifier = Modifier
                        .padding(
                            start = LayoutConstants.paddingMedium.dp,
                            bottom = LayoutConstants.paddingMedium.dp
                        )
                )
                XBText(
                    text = viewModel.text,
                    modifier = Modifier
                        .padding(
                            horizontal = LayoutConstants.paddingMedium.dp
                        )
                        .padding(
                            bottom = LayoutConstants.paddingLarge.dp
                        )
                )
                // Collecting in composition means each new showPassword value recomposes this
                // scope. It then switches the field between no transformation and
                // PasswordVisualTransformation.
                val showPassword by viewModel.showPassword.stateFlow.collectAsState()
                val focus = LocalFocusManager.current
                // The focusRequester modifier makes this the field the view model's focus handler
                // targets. ImeAction.Next, paired with the keyboard action, moves focus downward.
                XBTextField(
                    value = viewModel.password,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            bottom = LayoutConstants.paddingLarge.dp
                        )
                        .focusRequester(focusRequester),
                    placeholder = viewModel.passwordPlaceholder,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next,
                    keyboardActions = KeyboardActions {
                        // Moving focus down from the password field reaches the next focusable
                        // element below it, which is the name field.
                        focus.moveFocus(FocusDirection.Down)
                    },
                    trailingIcon = {
                        XBIconButton(
                            icon = Images.eye.tinted(Colors.onBackground4),
                            onClick = viewModel::onRevealPasswordPressed
                        )
                    },
                    visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation()
                )
                XBTextField(
                    value = viewModel.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            bottom = LayoutConstants.paddingLarge.dp
                        ),
                    placeholder = viewModel.namePlaceholder,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next,
                    keyboardActions = KeyboardActions {
                        // The same move from the name field goes on to the phone number field.
                        focus.moveFocus(FocusDirection.Down)
                    }
                )
                // This is collected before the phone field because both that field's keyboard
                // action and the button below read it.
                val createAccountButtonEnabled by viewModel.createAccountButtonEnabled.stateFlow.collectAsState()
                // Unlike the two fields above, this one sets no imeAction and uses a number
                // keyboard.
                XBTextField(
                    value = viewModel.phoneNumber,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            bottom = LayoutConstants.paddingLarge.dp
                        ),
                    placeholder = viewModel.phoneNumberPlaceholder,
                    keyboardType = KeyboardType.Number,
                    keyboardActions = KeyboardActions {
                        // This guard makes the keyboard action follow the button's enabled state.
                        // While the flow holds false, pressing the keyboard action does nothing,
                        // just as the disabled button would.
                        if (createAccountButtonEnabled) {
                            viewModel.onCreateAccountPressed()
                        }
                    }
                )
                // The button is enabled from the same collected flow. It calls the same method as
                // the phone field's keyboard action.
                XBTextButton(
                    modifier = Modifier
                        .fillMaxWidth(),
                    primaryText = viewModel.createAccountButtonTitle,
                    enabled = createAccountButtonEnabled,
                    onClick = viewModel::onCreateAccountPressed
                )
            }
        }
    }
}

/**
 * Renders the real layout with a sample email and a new SelectAccountRoutingNavigator, so it goes
 * through the same view model construction as the screen itself.
 */
@Preview
@Composable
@ExperimentalComposeUiApi
fun CreateAccountLayoutPreview() {
    CreateAccountLayout(
        email = "test@test.com",
        navigator = SelectAccountRoutingNavigator()
    )
}
